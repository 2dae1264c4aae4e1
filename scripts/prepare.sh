#!/usr/bin/env bash
# Generate-sources step of the Maven build (see README): unpacks the AARs that Maven resolved, runs
# Debian's aapt1 over the app's res/ and the AARs' res/ to make R.java and the resources apk that
# Robolectric loads, and copies the sources that compile (all but excluded.txt) into target/src.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aars $T/gen

aars=$(tr ':' '\n' < $T/aars.txt || true)
stamp=$( (echo "$aars"; find src/main/res src/main/assets src/main/AndroidManifest.xml -type f 2>/dev/null | sort | xargs cat | md5sum) | md5sum | cut -d' ' -f1 || true)
if [ "$(cat $T/res.stamp 2>/dev/null)" != "$stamp" ]; then
  rm -rf $T/aars $T/gen $T/assets $T/aar-classes && mkdir -p $T/aars $T/gen $T/assets $T/aar-classes
  resdirs=() ; pkgs=()
  for aar in $aars; do
    name=$(basename "$aar" .aar)
    d=$T/aars/$name
    mkdir -p "$d"
    unzip -qq -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' 'assets/*' -d "$d" || [ $? -eq 11 ]
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -qq -o "$j" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' -d $T/aar-classes || [ $? -eq 11 ]; }
    done
    [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
    if [ -d "$d/res" ]; then
      # aapt1 fixes for resources compiled with aapt2
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>##g' {} +
      find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
      resdirs+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
  # The AARs' classes go on the class path twice: in target/classes for kotlinc, javac and surefire,
  # and as target/aarclasses.jar, which the pom's "aar-classes" profile hands to kapt (kapt leaves
  # target/classes out of its class path).
  cp -a $T/aar-classes/. $T/classes/
  (cd $T/aar-classes && jar cf ../aarclasses.jar .)
  [ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
  extra=$(IFS=:; echo "com.obnelor.reflog:${pkgs[*]}")
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
    -A $T/assets -I $FRAMEWORK --extra-packages "$extra" -J $T/gen -F $T/resources.ap_
  # androidx.core's ColorStateList reads android:lStar, which API 29's framework-res lacks
  for r in $(grep -l 'int ColorStateListItem_lStar' -r $T/gen); do
    sed -i -E 's#(public static final int ColorStateListItem_lStar\s*=\s*[^;]+;)#\1 public static final int ColorStateListItem_android_lStar=ColorStateListItem_lStar;#' "$r"
  done
  find $T/gen -name R.java > $T/rfiles.txt
  javac -nowarn -encoding UTF-8 -d $T/classes @$T/rfiles.txt
  echo "$stamp" > $T/res.stamp
fi

# Sources: everything under src/main/java and stubs/ but the files in excluded.txt
rm -rf $T/src && mkdir -p $T/src
grep -vE '^\s*(#|$)' excluded.txt | sed 's#^#/#' > $T/excluded.rsync || true
rsync -a --exclude-from=$T/excluded.rsync src/main/java/ $T/src/
[ -d stubs ] && rsync -a stubs/ $T/src/
exit 0
