/*
 * Moshi adapter for ReminderUpdateRequest, a JSON object with one required key, reminders, holding
 * a list of UpdateReminder values read and written by an adapter from Moshi.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ReminderUpdateRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ReminderUpdateRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("reminders")

  private val listOfUpdateReminderAdapter: JsonAdapter<List<UpdateReminder>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, UpdateReminder::class.java),
      emptySet(), "reminders")

  override fun fromJson(reader: JsonReader): ReminderUpdateRequest? {
    var reminders: List<UpdateReminder>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A reminders value of null throws immediately; an empty array is accepted and yields an
        // empty list.
        0 -> reminders = listOfUpdateReminderAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("reminders", "reminders", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An object such as {}, or one with only unknown keys, reaches this point with reminders still
    // null and throws.
    return ReminderUpdateRequest(
        reminders = reminders ?: throw Util.missingProperty("reminders", "reminders", reader)
    )
  }

  /**
   * Null input throws rather than writing JSON null; callers that need null written wrap this
   * adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, reminderUpdateRequest: ReminderUpdateRequest?) {
    if (reminderUpdateRequest == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("reminders")
    listOfUpdateReminderAdapter.toJson(writer, reminderUpdateRequest.reminders)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ReminderUpdateRequest)"
}
