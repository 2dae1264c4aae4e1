/*
 * Reads and writes ReferralCode as a JSON object, exposing the JSON key used_count as the invited
 * property. The three required fields get two checks. An explicit null throws while the keys are
 * scanned, and a key that never appears throws when the object is assembled after the closing
 * brace. Only blocked passes through unchecked, and unknown keys are skipped.
 */
package com.obnelor.reflog.core.networking.model.user

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ReferralCodeJsonAdapter(moshi: Moshi) : JsonAdapter<ReferralCode>() {
  private val options: JsonReader.Options = JsonReader.Options.of("code", "blocked", "used_count",
      "limit")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "code")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "blocked")

  /**
   * One primitive-int adapter serves both used_count and limit; the name invited only labels its
   * lookup errors.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "invited")

  override fun fromJson(reader: JsonReader): ReferralCode {
    var code: String? = null
    var blocked: Int? = null
    var usedCount: Int? = null
    var limit: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
            reader)
        1 -> blocked = nullableIntAdapter.fromJson(reader)
        // For example {"code":"A","used_count":null,"limit":5} stops here with an error naming
        // invited and used_count, before limit is ever read.
        2 -> usedCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("invited",
            "used_count", reader)
        3 -> limit = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("limit", "limit",
            reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any required value still null at this point means its key was absent; an object with only
    // code and limit, for instance, throws missingProperty for invited.
    return ReferralCode(
        code = code ?: throw Util.missingProperty("code", "code", reader),
        blocked = blocked,
        invited = usedCount ?: throw Util.missingProperty("invited", "used_count", reader),
        limit = limit ?: throw Util.missingProperty("limit", "limit", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ReferralCode?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    stringAdapter.toJson(writer, value.code)
    writer.name("blocked")
    nullableIntAdapter.toJson(writer, value.blocked)
    writer.name("used_count")
    intAdapter.toJson(writer, value.invited)
    writer.name("limit")
    intAdapter.toJson(writer, value.limit)
    writer.endObject()
  }

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("ReferralCode").append(')')
    }
}
