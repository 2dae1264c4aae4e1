/*
 * Converts between a note's JSON object and GetNote. fromJson walks the object's keys once and
 * matches each against options by index. It decodes the value with the delegate adapter built in
 * the constructor from the shared Moshi, and a repeated key keeps only its last value. GetNote is
 * built after endObject. toJson names the same five keys in a fixed order through the same
 * delegates, so its output reads back without any key being skipped. Only note is required; the
 * other four may be absent or null.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.Note
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Reads and writes GetNote, mapping JSON keys to properties, e.g. "tag_ids" to tags and
 * "board_list" to list.
 */
class GetNoteJsonAdapter(moshi: Moshi) : JsonAdapter<GetNote>() {
    /**
     * Positions here must match the when branches in fromJson: selectName returns 0 for "note"
     * through 4 for "board_list", and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("note", "tag_ids", "reminders", "checklist", "board_list")

    /**
     * Its result is still checked in fromJson, because a JSON null for "note" is rejected rather
     * than stored.
     */
    private val noteAdapter: JsonAdapter<Note> = moshi.adapter(Note::class.java, emptySet(), "note")

    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
            Int::class.javaObjectType), emptySet(), "tags")

    private val nullableListOfNoteReminderAdapter: JsonAdapter<List<NoteReminder>?> = moshi.adapter(Types.newParameterizedType(List::class.java, NoteReminder::class.java), emptySet(), "reminders")

    private val nullableChecklistModelAdapter: JsonAdapter<ChecklistModel?> = moshi.adapter(ChecklistModel::class.java, emptySet(), "checklist")

    private val nullableBoardListOrderAdapter: JsonAdapter<BoardListOrder?> = moshi.adapter(BoardListOrder::class.java, emptySet(), "list")

    override fun fromJson(reader: JsonReader): GetNote {
        reader.beginObject()
        var note: Note? = null
        var tags: List<Int>? = null
        var reminders: List<NoteReminder>? = null
        var checklist: ChecklistModel? = null
        var boardList: BoardListOrder? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null for "note" fails here with unexpectedNull, while an absent key
                // fails later at the build step with missingProperty.
                0 -> note = noteAdapter.fromJson(reader) ?: throw Util.unexpectedNull("note",
                        "note",
                        reader)
                1 -> tags = nullableListOfIntAdapter.fromJson(reader)
                2 -> reminders = nullableListOfNoteReminderAdapter.fromJson(reader)
                3 -> checklist = nullableChecklistModelAdapter.fromJson(reader)
                4 -> boardList = nullableBoardListOrderAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GetNote(
                note = note ?: throw Util.missingProperty("note", "note", reader),
                tags = tags,
                reminders = reminders,
                checklist = checklist,
                list = boardList
        )
    }

    override fun toJson(writer: JsonWriter, value: GetNote?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("note")
        // Nullable properties such as tags are passed to their adapters even when null; whether
        // the key then appears depends on the writer's serializeNulls setting.
        noteAdapter.toJson(writer, value.note)
        writer.name("tag_ids")
        nullableListOfIntAdapter.toJson(writer, value.tags)
        writer.name("reminders")
        nullableListOfNoteReminderAdapter.toJson(writer, value.reminders)
        writer.name("checklist")
        nullableChecklistModelAdapter.toJson(writer, value.checklist)
        writer.name("board_list")
        nullableBoardListOrderAdapter.toJson(writer, value.list)
        writer.endObject()
    }

    override fun toString(): String {
        // 29 is the exact length of the built text "GeneratedJsonAdapter(GetNote)".
        return buildString(29) {
            append("GeneratedJsonAdapter(").append("GetNote").append(')')
        }
    }
}
