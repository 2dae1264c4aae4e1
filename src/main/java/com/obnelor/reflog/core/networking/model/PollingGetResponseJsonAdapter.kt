/*
 * Reads and writes PollingGetResponse JSON by hand with Moshi, using one nested adapter per
 * section and a list adapter for tags. fromJson scans the object once, routes each key by its
 * position in the option table and skips unknown keys, then builds the response from whatever it
 * found. Every property is nullable, so no key is required, and an empty object gives a response
 * in which every property is null. toJson writes the six keys in a fixed order.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.Tag
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class PollingGetResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PollingGetResponse>() {
    /**
     * These indices drive the when below: 0 notes, 1 templates, 2 reminders, 3 repeating_tasks, 4
     * board_lists, 5 tags.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("notes", "templates",
        "reminders", "repeating_tasks", "board_lists", "tags")

    private val nullableNoteGetResponseAdapter: JsonAdapter<NoteGetResponse?> =
        moshi.adapter<NoteGetResponse?>(NoteGetResponse::class.java, emptySet(), "notes")

    private val nullableBookmarkGetResponseAdapter: JsonAdapter<BookmarkGetResponse?> =
        moshi.adapter<BookmarkGetResponse?>(BookmarkGetResponse::class.java, emptySet(),
        "templates")

    private val nullableReminderGetResponseAdapter: JsonAdapter<ReminderGetResponse?> =
        moshi.adapter<ReminderGetResponse?>(ReminderGetResponse::class.java, emptySet(),
        "reminders")

    private val nullableGetRepeatingTaskResponseAdapter: JsonAdapter<GetRepeatingTaskResponse?> =
        moshi.adapter<GetRepeatingTaskResponse?>(GetRepeatingTaskResponse::class.java, emptySet(),
        "rTasks")

    private val nullableBoardListGetResponseAdapter: JsonAdapter<BoardListGetResponse?> =
        moshi.adapter<BoardListGetResponse?>(BoardListGetResponse::class.java, emptySet(),
        "lists")

    private val nullableListOfTagAdapter: JsonAdapter<List<Tag>?> =
        moshi.adapter<List<Tag>?>(Types.newParameterizedType(List::class.java, Tag::class.java),
        emptySet(), "tags")

    override fun fromJson(reader: JsonReader): PollingGetResponse {
        var notes: NoteGetResponse? = null
        var templates: BookmarkGetResponse? = null
        var reminders: ReminderGetResponse? = null
        var repeatingTasks: GetRepeatingTaskResponse? = null
        var lists: BoardListGetResponse? = null
        var tags: List<Tag>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value, since each branch simply reassigns
                // its local.
                0 -> notes = nullableNoteGetResponseAdapter.fromJson(reader)
                1 -> templates = nullableBookmarkGetResponseAdapter.fromJson(reader)
                2 -> reminders = nullableReminderGetResponseAdapter.fromJson(reader)
                3 -> repeatingTasks = nullableGetRepeatingTaskResponseAdapter.fromJson(reader)
                4 -> lists = nullableBoardListGetResponseAdapter.fromJson(reader)
                5 -> tags = nullableListOfTagAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName must come before skipValue, because selectName returned -1 without
                    // consuming the name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Unlike success in PolledIdsResponseJsonAdapter, nothing here checks for missing
        // properties, so a reply that parses can still fail isValid.
        return PollingGetResponse(
                notes = notes,
                templates = templates,
                reminders = reminders,
                rTasks = repeatingTasks,
                lists = lists,
                tags = tags
        )
    }

    /**
     * Null input is refused rather than written as JSON null, and wrapping the adapter with
     * nullSafe() adds that handling.
     */
    override fun toJson(writer: JsonWriter, value: PollingGetResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("notes")
        nullableNoteGetResponseAdapter.toJson(writer, value.notes)
        writer.name("templates")
        nullableBookmarkGetResponseAdapter.toJson(writer, value.templates)
        writer.name("reminders")
        nullableReminderGetResponseAdapter.toJson(writer, value.reminders)
        // rTasks is written under repeating_tasks and lists under board_lists, the same keys
        // fromJson reads, so a round trip keeps every section.
        writer.name("repeating_tasks")
        nullableGetRepeatingTaskResponseAdapter.toJson(writer, value.rTasks)
        writer.name("board_lists")
        nullableBoardListGetResponseAdapter.toJson(writer, value.lists)
        writer.name("tags")
        nullableListOfTagAdapter.toJson(writer, value.tags)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PollingGetResponse)"
}
