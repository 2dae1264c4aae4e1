/*
 * Converts BoardListUpdateRequest to and from JSON by reading and writing a single board_lists
 * array. It does this through a list adapter that Moshi builds for BoardListModel elements.
 * Unknown keys are skipped on read, and a board_lists value that is null or absent fails.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BoardListUpdateRequestJsonAdapter(moshi: Moshi) : JsonAdapter<BoardListUpdateRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("board_lists")

    /**
     * The element type is given as a parameterized List type, so Moshi can supply an adapter for
     * the BoardListModel items.
     */
    private val listOfBoardListModelAdapter: JsonAdapter<List<BoardListModel>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, BoardListModel::class.java),
        emptySet(), "lists")

    /**
     * Capacity 44 is the exact length: a 21-char prefix, a 22-char class name and the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("BoardListUpdateRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): BoardListUpdateRequest {
        var lists: List<BoardListModel>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    lists = listOfBoardListModelAdapter.fromJson(reader)
                    // An empty array is accepted; only a JSON null fails here, as in
                    // {"board_lists":null}.
                    if (lists == null) {
                        throw Util.unexpectedNull("lists", "board_lists", reader)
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
        // Covers an object that lacks board_lists, such as {}.
        if (lists == null) {
            throw Util.missingProperty("lists", "board_lists", reader)
        }
        return BoardListUpdateRequest(
                lists = lists
        )
    }

    override fun toJson(writer: JsonWriter, value: BoardListUpdateRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("board_lists")
        listOfBoardListModelAdapter.toJson(writer, value.lists)
        writer.endObject()
    }
}
