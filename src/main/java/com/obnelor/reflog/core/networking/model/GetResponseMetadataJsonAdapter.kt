/*
 * Reads and writes GetResponseMetadata as a JSON object with a single next key, passing its value
 * through a nullable Double adapter from Moshi. Unknown keys are skipped. A missing or null next
 * produces metadata with next set to null.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class GetResponseMetadataJsonAdapter(moshi: Moshi) : JsonAdapter<GetResponseMetadata>() {
  private val options: JsonReader.Options = JsonReader.Options.of("next")

  private val nullableDoubleAdapter: JsonAdapter<Double> =
      moshi.adapter(Double::class.javaObjectType, emptySet(), "next")

  override fun fromJson(reader: JsonReader): GetResponseMetadata {
    var next: Double? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated next key overwrites the earlier value, so the last occurrence wins.
        0 -> next = nullableDoubleAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return GetResponseMetadata(
        next = next
    )
  }

  override fun toJson(writer: JsonWriter, value: GetResponseMetadata?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("next")
    nullableDoubleAdapter.toJson(writer, value.next)
    writer.endObject()
  }

  /**
   * The capacity of 41 matches the result's length, 21 + 19 + 1 characters.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("GetResponseMetadata").append(')')
    }
}
