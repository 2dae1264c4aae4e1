/*
 * Converts UpdateNote to and from a JSON object. fromJson walks the names once, sends each to the
 * adapter for its type and keeps the values in locals until endObject. Only note is required; the
 * other four stay null when absent or null. toJson writes the five names in the order of options.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.Note
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class UpdateNoteJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateNote>() {
    private val options: JsonReader.Options = JsonReader.Options.of("note", "tag_ids", "reminders",
            "checklist_id", "board_list")

    private val noteAdapter: JsonAdapter<Note> = moshi.adapter<Note>(Note::class.java, emptySet(),
            "note")

    /**
     * Int::class.javaObjectType asks for a boxed Integer, since a primitive int can't be a list
     * element or null.
     */
    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> = moshi.adapter<List<Int>?>(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "tags")

    private val nullableListOfReminderToPushAdapter: JsonAdapter<List<ReminderToPush>?> = moshi.adapter<List<ReminderToPush>?>(Types.newParameterizedType(List::class.java, ReminderToPush::class.java), emptySet(), "reminders")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "checklistId")

    private val nullableBoardListOrderAdapter: JsonAdapter<BoardListOrder?> = moshi.adapter<BoardListOrder?>(BoardListOrder::class.java, emptySet(), "list")

    override fun toString(): String = "GeneratedJsonAdapter(" + "UpdateNote" + ")"

    override fun fromJson(reader: JsonReader): UpdateNote {
        var note: Note? = null
        var tags: List<Int>? = null
        var reminders: List<ReminderToPush>? = null
        var checklistId: Int? = null
        var list: BoardListOrder? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // The indexes follow options: 0 note, 1 tag_ids, 2 reminders, 3 checklist_id, 4
            // board_list. A key seen twice keeps its last value.
            when (reader.selectName(options)) {
                // A note that is present but null fails here, before the rest of the object is
                // read.
                0 -> note = noteAdapter.fromJson(reader) ?: throw Util.unexpectedNull("note", "note",
                        reader)
                1 -> tags = nullableListOfIntAdapter.fromJson(reader)
                2 -> reminders = nullableListOfReminderToPushAdapter.fromJson(reader)
                3 -> checklistId = nullableIntAdapter.fromJson(reader)
                4 -> list = nullableBoardListOrderAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name leaves the reader at the next name;
                    // an unknown nested object is skipped whole.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing note key throws here. For example, {"tag_ids":[1]} fails, while {"note":{...}}
        // alone gives tags, reminders, checklistId and list all null.
        return UpdateNote(
                note = note ?: throw Util.missingProperty("note", "note", reader),
                tags = tags,
                reminders = reminders,
                checklistId = checklistId,
                list = list
        )
    }

    override fun toJson(writer: JsonWriter, value: UpdateNote?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("note")
        noteAdapter.toJson(writer, value.note)
        writer.name("tag_ids")
        // With Moshi's default writer settings a null tags drops the tag_ids pair; serializeNulls
        // on the writer keeps it as null.
        nullableListOfIntAdapter.toJson(writer, value.tags)
        writer.name("reminders")
        nullableListOfReminderToPushAdapter.toJson(writer, value.reminders)
        writer.name("checklist_id")
        nullableIntAdapter.toJson(writer, value.checklistId)
        writer.name("board_list")
        nullableBoardListOrderAdapter.toJson(writer, value.list)
        writer.endObject()
    }
}
