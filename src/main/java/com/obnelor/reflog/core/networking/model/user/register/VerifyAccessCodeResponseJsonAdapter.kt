/*
 * Maps VerifyAccessCodeResponse to and from a JSON object with the keys success and message. It
 * uses a boxed Int adapter and a nullable String adapter, both taken from the given Moshi.
 * fromJson fills local variables in one pass and builds the result only after endObject. toJson
 * writes success and then message.
 */
package com.obnelor.reflog.core.networking.model.user.register

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VerifyAccessCodeResponseJsonAdapter(moshi: Moshi) : JsonAdapter<VerifyAccessCodeResponse>() {
  /**
   * The position in this list is the index that selectName returns: 0 for success, 1 for message,
   * and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "message")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
      String::class.java, emptySet(), "message")

  override fun fromJson(reader: JsonReader): VerifyAccessCodeResponse {
    reader.beginObject()
    var success: Int? = null
    var message: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A value that cannot be read as an integer, such as "yes", makes the Int adapter throw,
          // so a malformed success fails the whole parse.
          success = nullableIntAdapter.fromJson(reader)
        }
        1 -> {
          message = nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Neither key is required, so {"message":"x"} gives success = null and message = "x".
    return VerifyAccessCodeResponse(
        success = success,
        message = message
    )
  }

  override fun toJson(writer: JsonWriter, value: VerifyAccessCodeResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    nullableIntAdapter.toJson(writer, value.success)

    writer.name("message")
    nullableStringAdapter.toJson(writer, value.message)

    writer.endObject()
  }

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("VerifyAccessCodeResponse").append(')') }
}
