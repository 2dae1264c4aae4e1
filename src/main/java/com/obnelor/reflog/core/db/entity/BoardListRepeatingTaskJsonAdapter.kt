/*
 * Converts BoardListRepeatingTask to and from a JSON object keyed by the property names
 * repeatingTaskId and boardListId, with one String adapter handling both values. Reading fills two
 * nullable locals from matched names and skips unknown ones. It builds the object only after the
 * closing brace, once both values are set. Writing emits both fields in a fixed order and rejects
 * a null value.
 */
package com.obnelor.reflog.core.db.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BoardListRepeatingTaskJsonAdapter(moshi: Moshi) :
    JsonAdapter<BoardListRepeatingTask>() {
    /**
     * Position in this list is the branch number selectName returns: 0 for repeatingTaskId, 1 for
     * boardListId, and -1 for any other name.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("repeatingTaskId", "boardListId")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter<String>(String::class.java, emptySet(), "repeatingTaskId")

    override fun toString(): String {
        val result = StringBuilder(44)
        result.append("GeneratedJsonAdapter(").append("BoardListRepeatingTask").append(')')
        return result.toString()
    }

    override fun fromJson(reader: JsonReader): BoardListRepeatingTask {
        var _boardListId: String? = null
        var _repeatingTaskId: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so its last occurrence wins.
            when (reader.selectName(options)) {
                0 -> {
                    _repeatingTaskId = stringAdapter.fromJson(reader)
                    // An explicit JSON null fails at once rather than being treated as an absent
                    // key.
                    if (_repeatingTaskId == null) {
                        throw Util.unexpectedNull(
                                "repeatingTaskId", "repeatingTaskId", reader)
                    }
                }
                1 -> {
                    _boardListId = stringAdapter.fromJson(reader)
                    if (_boardListId == null) {
                        throw Util.unexpectedNull("boardListId", "boardListId", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Missing keys are caught only here, after the whole object is read; for example,
        // {"boardListId":"b"} throws for missing repeatingTaskId.
        val repeatingTaskId = _repeatingTaskId ?:
        throw Util.missingProperty("repeatingTaskId", "repeatingTaskId", reader)

        val boardListId = _boardListId ?:
        throw Util.missingProperty("boardListId", "boardListId", reader)

        return BoardListRepeatingTask(repeatingTaskId = repeatingTaskId, boardListId = boardListId)
    }

    override fun toJson(writer: JsonWriter, value: BoardListRepeatingTask?) {
        if (value == null) {
            throw NullPointerException(
                    "value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("repeatingTaskId")
        stringAdapter.toJson(writer, value.repeatingTaskId)
        writer.name("boardListId")
        stringAdapter.toJson(writer, value.boardListId)
        writer.endObject()
    }
}
