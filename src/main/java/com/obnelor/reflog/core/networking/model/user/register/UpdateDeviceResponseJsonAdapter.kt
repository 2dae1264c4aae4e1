/*
 * Reads and writes UpdateDeviceResponse as a JSON object with the single key success. The value
 * goes through a boxed Int adapter from Moshi, so a JSON null can become a null field.
 */
package com.obnelor.reflog.core.networking.model.user.register

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UpdateDeviceResponseJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateDeviceResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success")

  /**
   * javaObjectType asks for java.lang.Integer rather than primitive int, which is what lets
   * success hold null.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
      emptySet(), "success")

  override fun fromJson(reader: JsonReader): UpdateDeviceResponse {
    reader.beginObject()
    var success: Int? = null
    while (reader.hasNext()) {
      // Every key other than success gives -1, and that key is skipped with its whole value.
      when (reader.selectName(options)) {
        0 -> {
          success = nullableIntAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent success key leaves the field null; if the key appears twice, the later value wins.
    return UpdateDeviceResponse(
        success = success
    )
  }

  override fun toJson(writer: JsonWriter, value: UpdateDeviceResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    nullableIntAdapter.toJson(writer, value.success)

    writer.endObject()
  }

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("UpdateDeviceResponse").append(')') }
}
