/*
 * Converts between one repeating task's JSON object and GetRepeatingTask. fromJson reads keys in
 * any order and maps each through options to a delegate adapter taken from the given Moshi. It
 * skips unknown keys and keeps the last value of a repeated key. After endObject it fails if no
 * task was read. toJson writes all five keys in the order of options. Several JSON keys differ
 * from property names, such as "repeating_task" for task and "reminder_patterns" for reminders.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.RepeatingTask
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetRepeatingTaskJsonAdapter(moshi: Moshi) : JsonAdapter<GetRepeatingTask>() {
    /**
     * selectName returns the index into this list, so the when in fromJson depends on this order:
     * "checklist" is 3 and "board_list" is 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("repeating_task", "tag_ids", "reminder_patterns", "checklist",
            "board_list")

    private val repeatingTaskAdapter: JsonAdapter<RepeatingTask> = moshi.adapter(RepeatingTask::class.java, emptySet(), "task")

    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
            Int::class.javaObjectType), emptySet(), "tags")

    /**
     * Reminder patterns are read as plain strings; nothing here parses or checks them.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
            String::class.java), emptySet(), "reminders")

    private val nullableChecklistModelAdapter: JsonAdapter<ChecklistModel?> = moshi.adapter(ChecklistModel::class.java, emptySet(), "checklist")

    private val nullableRepeatingTaskBoardListAdapter: JsonAdapter<RepeatingTaskBoardList?> = moshi.adapter(RepeatingTaskBoardList::class.java, emptySet(), "boardList")

    override fun fromJson(reader: JsonReader): GetRepeatingTask {
        reader.beginObject()
        var task: RepeatingTask? = null
        var tags: List<Int>? = null
        var reminders: List<String>? = null
        var checklist: ChecklistModel? = null
        var boardList: RepeatingTaskBoardList? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Errors carry both the property name task and the JSON key repeating_task. A JSON
                // null fails here, while a missing key fails at the return.
                0 -> task = repeatingTaskAdapter.fromJson(reader) ?: throw Util.unexpectedNull("task",
                        "repeating_task", reader)
                1 -> tags = nullableListOfIntAdapter.fromJson(reader)
                2 -> reminders = nullableListOfStringAdapter.fromJson(reader)
                3 -> checklist = nullableChecklistModelAdapter.fromJson(reader)
                4 -> boardList = nullableRepeatingTaskBoardListAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return GetRepeatingTask(
                task = task ?: throw Util.missingProperty("task", "repeating_task", reader),
                tags = tags,
                reminders = reminders,
                checklist = checklist,
                boardList = boardList
        )
    }

    override fun toJson(writer: JsonWriter, value: GetRepeatingTask?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // The written keys equal the names in options, so this output reads back through fromJson
        // with no key skipped.
        writer.name("repeating_task")
        repeatingTaskAdapter.toJson(writer, value.task)
        writer.name("tag_ids")
        nullableListOfIntAdapter.toJson(writer, value.tags)
        writer.name("reminder_patterns")
        nullableListOfStringAdapter.toJson(writer, value.reminders)
        writer.name("checklist")
        nullableChecklistModelAdapter.toJson(writer, value.checklist)
        writer.name("board_list")
        nullableRepeatingTaskBoardListAdapter.toJson(writer, value.boardList)
        writer.endObject()
    }

    override fun toString(): String {
        // 38 is the exact length of the built text "GeneratedJsonAdapter(GetRepeatingTask)".
        return buildString(38) {
            append("GeneratedJsonAdapter(").append("GetRepeatingTask").append(')')
        }
    }
}
