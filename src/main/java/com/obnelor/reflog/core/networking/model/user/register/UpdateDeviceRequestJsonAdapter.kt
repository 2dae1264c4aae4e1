/*
 * Converts UpdateDeviceRequest to and from a JSON object with the keys fcm_id and lang_code. Both
 * fields share one nullable String adapter taken from the given Moshi. fromJson reads the object
 * in a single pass, and toJson writes fcm_id and then lang_code.
 */
package com.obnelor.reflog.core.networking.model.user.register

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class UpdateDeviceRequestJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateDeviceRequest>() {
  /**
   * The position of each key here is what selectName returns: 0 means fcm_id and 1 means
   * lang_code.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("fcm_id", "lang_code")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(
      String::class.java, emptySet(), "fcmId")

  override fun fromJson(reader: JsonReader): UpdateDeviceRequest {
    reader.beginObject()
    var fcmId: String? = null
    var langCode: String? = null
    while (reader.hasNext()) {
      // Any key that is not in options gives -1, so an extra key such as "device" is skipped along
      // with its value instead of failing the parse.
      when (reader.selectName(options)) {
        0 -> {
          fcmId = nullableStringAdapter.fromJson(reader)
        }
        1 -> {
          langCode = nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appears leaves its field null, so {} yields UpdateDeviceRequest(null,
    // null); a repeated key keeps the last value read.
    return UpdateDeviceRequest(
        fcmId = fcmId,
        langCode = langCode
    )
  }

  override fun toJson(writer: JsonWriter, value: UpdateDeviceRequest?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("fcm_id")
    nullableStringAdapter.toJson(writer, value.fcmId)

    writer.name("lang_code")
    nullableStringAdapter.toJson(writer, value.langCode)

    writer.endObject()
  }

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("UpdateDeviceRequest").append(')') }
}
