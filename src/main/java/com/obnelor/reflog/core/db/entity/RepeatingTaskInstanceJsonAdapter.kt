/*
 * Converts RepeatingTaskInstance to and from a JSON object with three keys. Reading fills nullable
 * locals key by key and skips unknown keys. The object is built only after the closing brace, and
 * a missing or null key throws. Writing emits the same three keys through the shared String and
 * Long adapters.
 */
package com.obnelor.reflog.core.db.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RepeatingTaskInstanceJsonAdapter(moshi: Moshi) : JsonAdapter<RepeatingTaskInstance>() {
  /**
   * The indexes 0, 1 and 2 that selectName returns for these keys must match the branches of the
   * when in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("rtask_id", "instance_id",
      "original_timestamp")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "repeatingTaskId")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
      emptySet(), "timestamp")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("RepeatingTaskInstance").append(')')
    }

  override fun fromJson(reader: JsonReader): RepeatingTaskInstance {
    reader.beginObject()
    var repeatingTaskId: String? = null
    var taskId: String? = null
    var timestamp: Long? = null
    while (reader.hasNext()) {
      // selectName yields -1 for a key not in options; that key and its whole value are skipped,
      // so extra fields do not fail parsing.
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // A key that is present but holds JSON null fails here with unexpectedNull, which is a
        // different error from the missingProperty raised for an absent key.
        0 -> repeatingTaskId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("repeatingTaskId",
            "rtask_id", reader)
        1 -> taskId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("taskId",
            "instance_id", reader)
        2 -> timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
            "original_timestamp", reader)
      }
    }
    reader.endObject()
    // A local that is still null here means its key never appeared; for example,
    // {"rtask_id":"a","instance_id":"b"} throws missingProperty for timestamp.
    var result = RepeatingTaskInstance(
        repeatingTaskId = repeatingTaskId ?: throw Util.missingProperty("repeatingTaskId",
            "rtask_id", reader),
        taskId = taskId ?: throw Util.missingProperty("taskId", "instance_id", reader),
        timestamp = timestamp ?: throw Util.missingProperty("timestamp", "original_timestamp"
            , reader)
    )
    return result
  }

  override fun toJson(writer: JsonWriter, value: RepeatingTaskInstance?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rtask_id")
    stringAdapter.toJson(writer, value.repeatingTaskId)
    writer.name("instance_id")
    stringAdapter.toJson(writer, value.taskId)
    writer.name("original_timestamp")
    longAdapter.toJson(writer, value.timestamp)
    writer.endObject()
  }
}
