/*
 * Parses and writes ReminderGetResponse JSON by dispatching each key to a list adapter built once
 * from Moshi in the constructor. Only reminders is mandatory; the other three lists default to
 * null when their key is missing or holds null. Unknown keys are skipped, so extra fields in the
 * object do not break parsing.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.Tag
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ReminderGetResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ReminderGetResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("reminders", "tags", "errors",
      "deleted_ids")

  private val listOfGetReminderAdapter: JsonAdapter<List<GetReminder>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, GetReminder::class.java),
      emptySet(), "reminders")

  private val nullableListOfTagAdapter: JsonAdapter<List<Tag>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Tag::class.java), emptySet(),
      "tags")

  private val nullableListOfUpdateErrorAdapter: JsonAdapter<List<UpdateError>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, UpdateError::class.java),
      emptySet(), "errors")

  /**
   * List element types must be object types, so the boxed Integer class is requested rather than
   * the primitive int.
   */
  private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "deletedIds")

  override fun fromJson(reader: JsonReader): ReminderGetResponse? {
    var reminders: List<GetReminder>? = null
    var tags: List<Tag>? = null
    var errors: List<UpdateError>? = null
    var deletedIds: List<Int>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // reminders is the only key whose explicit null throws; compare the three nullable
        // branches below.
        0 -> reminders = listOfGetReminderAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("reminders", "reminders", reader)
        // There is no null check here: a JSON null and a missing tags key both leave tags as null.
        1 -> tags = nullableListOfTagAdapter.fromJson(reader)
        2 -> errors = nullableListOfUpdateErrorAdapter.fromJson(reader)
        3 -> deletedIds = nullableListOfIntAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only reminders is checked after reading; for example {"tags": []} with no reminders key
    // throws a missing-property error.
    return ReminderGetResponse(
        reminders = reminders ?: throw Util.missingProperty("reminders", "reminders", reader),
        tags = tags,
        errors = errors,
        deletedIds = deletedIds
    )
  }

  override fun toJson(writer: JsonWriter, reminderGetResponse: ReminderGetResponse?) {
    if (reminderGetResponse == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("reminders")
    listOfGetReminderAdapter.toJson(writer, reminderGetResponse.reminders)
    writer.name("tags")
    // Null lists are passed straight to the adapter; whether the name-value pair appears as null
    // or is dropped follows the writer's serializeNulls setting.
    nullableListOfTagAdapter.toJson(writer, reminderGetResponse.tags)
    writer.name("errors")
    nullableListOfUpdateErrorAdapter.toJson(writer, reminderGetResponse.errors)
    writer.name("deleted_ids")
    nullableListOfIntAdapter.toJson(writer, reminderGetResponse.deletedIds)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(ReminderGetResponse)"
}
