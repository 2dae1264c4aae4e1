#!/usr/bin/env bash
# Compile step of the Maven build (see README): kotlinc over the main sources (target/src, with Room's
# kapt-generated Java beside them) or over src/test/java. The kotlin-maven-plugin's own compile goal
# failed here to resolve AndroidX nested classes that this same compiler resolves from the same class path.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
KCP=$(ls $T/kotlinc/*.jar | paste -sd:)
if [ "$1" = main ]; then
  CP=$(cat $T/cp.txt):$T/classes
  SRC=("$T/src" "$T/generated-sources/kapt/compile")
  OUT=$T/classes
  EXTRA=()
else
  CP=$(cat $T/cp-test.txt):$T/classes:$T/test-classes
  SRC=(src/test/java)
  OUT=$T/test-classes
  # the tests see the app's internal declarations, as Gradle's test source set does
  EXTRA=(-Xfriend-paths=$T/classes)
fi
mkdir -p "$OUT"
exec java -Xmx4g -cp "$KCP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 17 \
  -Xnullability-annotations=@android.annotation:warn -Xskip-metadata-version-check -nowarn \
  -module-name reflog "${EXTRA[@]}" -cp "$CP" -d "$OUT" "${SRC[@]}"
