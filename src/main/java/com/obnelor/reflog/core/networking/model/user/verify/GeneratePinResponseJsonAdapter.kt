/*
 * Converts GeneratePinResponse to and from JSON, where token and message are both required
 * strings. fromJson stores each known key in a nullable local variable. Only after the object
 * closes does it check that both were set, so the order of the keys does not matter. toJson writes
 * token and then message through the same non-null String adapter.
 */
package com.obnelor.reflog.core.networking.model.user.verify

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GeneratePinResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GeneratePinResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("token", "message")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "token")

  override fun fromJson(reader: JsonReader): GeneratePinResponse {
    reader.beginObject()
    var token: String? = null
    var message: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit "token": null fails here with unexpectedNull, which is reported separately
          // from the key being absent.
          token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token",
              reader)
        }
        1 -> {
          // The same rule applies to message: a JSON null is rejected as soon as it is read.
          message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
              "message", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any key that was never seen is still null at this point, so {"token":"a"} throws
    // missingProperty for message.
    return GeneratePinResponse(
        token = token ?: throw Util.missingProperty("token", "token", reader),
        message = message ?: throw Util.missingProperty("message", "message", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: GeneratePinResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("token")
    stringAdapter.toJson(writer, value.token)

    writer.name("message")
    stringAdapter.toJson(writer, value.message)

    writer.endObject()
  }

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("GeneratePinResponse").append(')') }
}
