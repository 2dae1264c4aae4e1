/*
 * Converts DeleteAccountRequest to and from a JSON object with the keys token and password.
 * Reading walks the object's names and matches each against a fixed options table by index. Any
 * key that is absent stays null. Writing names both keys in a fixed order through one shared
 * nullable string adapter.
 */
package com.obnelor.reflog.core.networking.model.user.account

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DeleteAccountRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeleteAccountRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("token", "password")

  private val nullableStringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "token")

  override fun fromJson(reader: JsonReader): DeleteAccountRequest {
    var token: String? = null
    var password: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives 0 for token, 1 for password and -1 for any other name; a repeated key
      // overwrites the earlier value, so {"token":"a","token":"b"} yields b.
      when (reader.selectName(options)) {
        0 -> token = nullableStringAdapter.fromJson(reader)
        1 -> password = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DeleteAccountRequest(
        token = token,
        password = password
    )
  }

  override fun toJson(writer: JsonWriter, `value`: DeleteAccountRequest?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("token")
    nullableStringAdapter.toJson(writer, value.token)
    writer.name("password")
    nullableStringAdapter.toJson(writer, value.password)
    writer.endObject()
  }

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("DeleteAccountRequest").append(')') }
}
