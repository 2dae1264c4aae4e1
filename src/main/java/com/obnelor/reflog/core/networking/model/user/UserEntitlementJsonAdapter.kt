/*
 * Reads and writes UserEntitlement, requiring premium and letting skus be absent or null. The list
 * adapter is requested with a parameterized List<String> type, because a plain List class token
 * would not carry the String element type. Unknown keys are skipped.
 */
package com.obnelor.reflog.core.networking.model.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UserEntitlementJsonAdapter(moshi: Moshi) : JsonAdapter<UserEntitlement>() {
  private val options: JsonReader.Options = JsonReader.Options.of("premium", "skus")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "premium")

  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "skus")

  override fun fromJson(reader: JsonReader): UserEntitlement {
    var premium: Int? = null
    var skus: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> premium = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("premium", "premium",
            reader)
        // An empty array gives an empty list, while null or a missing key gives null, so callers
        // can tell the two apart.
        1 -> skus = nullableListOfStringAdapter.fromJson(reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return UserEntitlement(
        premium = premium ?: throw Util.missingProperty("premium", "premium", reader),
        skus = skus
    )
  }

  override fun toJson(writer: JsonWriter, value: UserEntitlement?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("premium")
    intAdapter.toJson(writer, value.premium)
    writer.name("skus")
    nullableListOfStringAdapter.toJson(writer, value.skus)
    writer.endObject()
  }

  /**
   * Capacity 37 equals the result length: 21-character prefix, 15-character class name and the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("UserEntitlement").append(')')
    }
}
