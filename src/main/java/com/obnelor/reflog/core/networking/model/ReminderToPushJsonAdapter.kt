/*
 * Reads and writes ReminderToPush JSON, mapping the wire key local_id to the property id and
 * rel_time to pattern. local_id and timestamp are required and non-null; rel_time may be missing
 * or null.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ReminderToPushJsonAdapter(moshi: Moshi) : JsonAdapter<ReminderToPush>() {
  private val options: JsonReader.Options = JsonReader.Options.of("local_id", "timestamp", "rel_time")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "id")

  /**
   * The primitive long class is requested because timestamp is a non-null Long.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "timestamp")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "pattern")

  override fun fromJson(reader: JsonReader): ReminderToPush? {
    var localId: String? = null
    var timestamp: Long? = null
    var pattern: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Error messages carry both names, property first and JSON key second, so a failure points
        // at id and local_id together.
        0 -> localId = stringAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("id", "local_id", reader)
        1 -> timestamp = longAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("timestamp", "timestamp", reader)
        // A missing rel_time and an explicit null both yield pattern = null.
        2 -> pattern = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"local_id":"a","timestamp":5} builds ReminderToPush("a", 5, null); dropping
    // timestamp throws a missing-property error here.
    return ReminderToPush(
        id = localId ?: throw Util.missingProperty("id", "local_id", reader),
        timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
        pattern = pattern
    )
  }

  /**
   * Output contains all three keys in declaration order, unless the writer's serializeNulls
   * setting drops a null rel_time.
   */
  override fun toJson(writer: JsonWriter, reminderToPush: ReminderToPush?) {
    if (reminderToPush == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("local_id")
    stringAdapter.toJson(writer, reminderToPush.id)
    writer.name("timestamp")
    longAdapter.toJson(writer, reminderToPush.timestamp)
    writer.name("rel_time")
    nullableStringAdapter.toJson(writer, reminderToPush.pattern)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ReminderToPush)"
}
