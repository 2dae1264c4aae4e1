/*
 * Converts BoardListModel to and from a one-key JSON object and hands the nested value to the
 * NBoardList adapter. fromJson skips unknown keys and fails when board_list is null or missing,
 * while toJson writes only that key.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BoardListModelJsonAdapter(moshi: Moshi) : JsonAdapter<BoardListModel>() {
    private val options: JsonReader.Options = JsonReader.Options.of("board_list")

    private val nBoardListAdapter: JsonAdapter<NBoardList> = moshi.adapter(NBoardList::class.java,
        emptySet(), "list")

    /**
     * Capacity 36 is the exact length: a 21-char prefix, a 14-char name and the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("BoardListModel").append(')')
    }

    override fun fromJson(reader: JsonReader): BoardListModel {
        var list: NBoardList? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    list = nBoardListAdapter.fromJson(reader)
                    // Rejects an explicit null at once; an absent key is caught after the object
                    // closes.
                    if (list == null) {
                        throw Util.unexpectedNull("list", "board_list", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the name and its value must be skipped so that the next selectName
                    // reads a key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (list == null) {
            throw Util.missingProperty("list", "board_list", reader)
        }
        return BoardListModel(
                list = list
        )
    }

    override fun toJson(writer: JsonWriter, value: BoardListModel?) {
        // Only non-null values are written; to write null, a caller wraps this adapter as the
        // message says.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("board_list")
        nBoardListAdapter.toJson(writer, value.list)
        writer.endObject()
    }
}
