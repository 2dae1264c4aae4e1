/*
 * Converts LogoutResponse to and from JSON with one optional integer key, success. The boxed Int
 * adapter lets a JSON null through, so reading never fails on a missing or null success; both
 * cases give a null field.
 */
package com.obnelor.reflog.core.networking.model.user.register

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LogoutResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LogoutResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success")

  private val nullableIntAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "success")

  override fun fromJson(reader: JsonReader): LogoutResponse {
    var success: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> success = nullableIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys such as error are consumed, name and value alike, so the reader stays
          // aligned on the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return LogoutResponse(
        success = success
    )
  }

  override fun toJson(writer: JsonWriter, `value`: LogoutResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    nullableIntAdapter.toJson(writer, value.success)
    writer.endObject()
  }

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("LogoutResponse").append(')') }
}
