package com.obnelor.reflog.core.networking.model.user.verify

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VerifyPinRequestJsonAdapter(moshi: Moshi) : JsonAdapter<VerifyPinRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("token", "pin")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "token")

  override fun fromJson(reader: JsonReader): VerifyPinRequest {
    reader.beginObject()
    var token: String? = null
    var pin: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token", reader)
        1 -> pin = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pin", "pin", reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return VerifyPinRequest(
        token = token ?: throw Util.missingProperty("token", "token", reader),
        pin = pin ?: throw Util.missingProperty("pin", "pin", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: VerifyPinRequest?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("token")
    stringAdapter.toJson(writer, value.token)
    writer.name("pin")
    stringAdapter.toJson(writer, value.pin)
    writer.endObject()
  }

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("VerifyPinRequest").append(')') }
}
