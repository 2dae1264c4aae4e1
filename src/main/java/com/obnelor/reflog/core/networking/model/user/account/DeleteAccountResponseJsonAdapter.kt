/*
 * Converts DeleteAccountResponse to and from JSON, where success is a required integer. Reading
 * matches names against a one-entry options table and skips every other key along with its value.
 * A success of null fails at once, and an object without success fails after the loop, so no
 * response is ever built with a missing value.
 */
package com.obnelor.reflog.core.networking.model.user.account

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DeleteAccountResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeleteAccountResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("success")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "success")

  override fun fromJson(reader: JsonReader): DeleteAccountResponse {
    var success: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> success = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
            "success", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"success":1,"msg":"x"} gives success 1, while {"msg":"x"} throws the
    // missing-property error here.
    return DeleteAccountResponse(
        success = success ?: throw Util.missingProperty("success", "success", reader)
    )
  }

  override fun toJson(writer: JsonWriter, `value`: DeleteAccountResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    intAdapter.toJson(writer, value.success)
    writer.endObject()
  }

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("DeleteAccountResponse").append(')') }
}
