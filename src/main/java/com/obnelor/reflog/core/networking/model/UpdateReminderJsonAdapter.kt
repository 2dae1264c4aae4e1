/*
 * Parses and writes UpdateReminder as a JSON object with the keys reminder and tag_ids. fromJson
 * collects both in one pass and requires reminder, leaving tags null when absent or null. toJson
 * writes both keys, reminder first.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.Reminder
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class UpdateReminderJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateReminder>() {
    private val options: JsonReader.Options = JsonReader.Options.of("reminder", "tag_ids")

    /**
     * Resolved once from the Moshi instance at construction, so the JSON shape of Reminder is
     * decided by that adapter, not here.
     */
    private val reminderAdapter: JsonAdapter<Reminder> = moshi.adapter<Reminder>(Reminder::class.java, emptySet(), "reminder")

    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> = moshi.adapter<List<Int>?>(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "tags")

    override fun toString(): String = "GeneratedJsonAdapter(" + "UpdateReminder" + ")"

    override fun fromJson(reader: JsonReader): UpdateReminder {
        var reminder: Reminder? = null
        var tags: List<Int>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A reminder given as JSON null throws at once; an absent reminder is caught only
                // after endObject.
                0 -> reminder = reminderAdapter.fromJson(reader) ?: throw Util.unexpectedNull("reminder", "reminder", reader)
                1 -> tags = nullableListOfIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Any other key is dropped along with its value, so extra fields in the
                    // payload don't make parsing fail.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UpdateReminder(
                reminder = reminder ?: throw Util.missingProperty("reminder", "reminder", reader),
                tags = tags
        )
    }

    override fun toJson(writer: JsonWriter, value: UpdateReminder?) {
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
}
