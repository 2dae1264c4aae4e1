/*
 * Converts between JSON objects keyed "reminder" and "tag_ids" and GetReminder. fromJson reads
 * keys in any order, matches them against options by index, skips unknown keys and builds the
 * result only after endObject. toJson writes "reminder" then "tag_ids". The reminder must be
 * present and non-null, while tags may be missing.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.Reminder
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetReminderJsonAdapter(moshi: Moshi) : JsonAdapter<GetReminder>() {
    /**
     * This order fixes the indices used in fromJson: 0 is "reminder" and 1 is "tag_ids".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("reminder", "tag_ids")

    private val reminderAdapter: JsonAdapter<Reminder> = moshi.adapter(Reminder::class.java, emptySet(), "reminder")

    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
            Int::class.javaObjectType), emptySet(), "tags")

    override fun fromJson(reader: JsonReader): GetReminder {
        reader.beginObject()
        var reminder: Reminder? = null
        var tags: List<Int>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here throws unexpectedNull naming both property and key, while an
                // absent key throws missingProperty at the return instead. A repeated key
                // overwrites the earlier value.
                0 -> reminder = reminderAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reminder",
                        "reminder", reader)
                1 -> tags = nullableListOfIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both calls are needed: skipName drops the unmatched key and skipValue the
                    // whole value, even a nested object or array, so the loop resumes at the next
                    // key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GetReminder(
                reminder = reminder ?: throw Util.missingProperty("reminder", "reminder", reader),
                tags = tags
        )
    }

    override fun toJson(writer: JsonWriter, value: GetReminder?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("reminder")
        reminderAdapter.toJson(writer, value.reminder)
        writer.name("tag_ids")
        nullableListOfIntAdapter.toJson(writer, value.tags)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(33) {
            append("GeneratedJsonAdapter(").append("GetReminder").append(')')
        }
    }
}
