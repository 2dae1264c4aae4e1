/*
 * Reads and writes PolledIdsResponse JSON by hand with Moshi. fromJson walks the object once,
 * matches each key against a fixed option table and stores its value in a local, then builds the
 * response after the closing brace. One list adapter serves all six id lists, while success goes
 * through an Int adapter and is the only required key. toJson writes all seven keys in a fixed
 * order, whether or not the lists are null.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class PolledIdsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PolledIdsResponse>() {
    /**
     * Order matters: selectName returns the index in this table, so the when branches below map 0
     * to success through 6 to templates.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "notes", "tags",
        "board_lists", "repeating_tasks", "reminders", "templates")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
        "success")

    /**
     * Shared by all six list keys, since they all have the type List<PolledId>.
     */
    private val nullableListOfPolledIdAdapter: JsonAdapter<List<PolledId>?> =
        moshi.adapter<List<PolledId>?>(Types.newParameterizedType(List::class.java,
            PolledId::class.java), emptySet(), "notes")

    override fun fromJson(reader: JsonReader): PolledIdsResponse {
        // Kept nullable so that, after the loop, a missing success key can be told apart from one
        // that was read.
        var success: Int? = null
        var notes: List<PolledId>? = null
        var tags: List<PolledId>? = null
        var lists: List<PolledId>? = null
        var repeatingTasks: List<PolledId>? = null
        var reminders: List<PolledId>? = null
        var bookmarks: List<PolledId>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for success fails here at once, while an absent key fails
                // later when the response is built.
                0 -> success = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                        "success", reader)
                1 -> notes = nullableListOfPolledIdAdapter.fromJson(reader)
                2 -> tags = nullableListOfPolledIdAdapter.fromJson(reader)
                3 -> lists = nullableListOfPolledIdAdapter.fromJson(reader)
                4 -> repeatingTasks = nullableListOfPolledIdAdapter.fromJson(reader)
                5 -> reminders = nullableListOfPolledIdAdapter.fromJson(reader)
                6 -> bookmarks = nullableListOfPolledIdAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both skips are needed because selectName leaves an unmatched name unread, so
                    // skipping only the value would misalign the reader.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"success":1,"notes":[]} yields an empty notes list and five null lists, and a
        // repeated key keeps its last value.
        return PolledIdsResponse(
                success = success ?: throw Util.missingProperty("success", "success", reader),
                notes = notes,
                tags = tags,
                lists = lists,
                rtasks = repeatingTasks,
                reminders = reminders,
                bookmarks = bookmarks
        )
    }

    override fun toJson(writer: JsonWriter, value: PolledIdsResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        intAdapter.toJson(writer, value.success)
        // A null list is passed through, and with a writer that does not serialize nulls Moshi
        // drops this name as well.
        writer.name("notes")
        nullableListOfPolledIdAdapter.toJson(writer, value.notes)
        writer.name("tags")
        nullableListOfPolledIdAdapter.toJson(writer, value.tags)
        writer.name("board_lists")
        nullableListOfPolledIdAdapter.toJson(writer, value.lists)
        writer.name("repeating_tasks")
        nullableListOfPolledIdAdapter.toJson(writer, value.rtasks)
        writer.name("reminders")
        nullableListOfPolledIdAdapter.toJson(writer, value.reminders)
        writer.name("templates")
        nullableListOfPolledIdAdapter.toJson(writer, value.bookmarks)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PolledIdsResponse)"
}
