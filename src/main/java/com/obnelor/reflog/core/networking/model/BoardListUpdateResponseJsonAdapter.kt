/*
 * Converts BoardListUpdateResponse to and from a JSON object with the keys board_lists and errors,
 * using Moshi. fromJson reads the object's members once, in any order. It hands each recognised
 * value to a list adapter taken from the shared Moshi instance, and builds the response only after
 * the closing brace. toJson writes the two keys in a fixed order.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.PushedBoardList
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BoardListUpdateResponseJsonAdapter(moshi: Moshi) : JsonAdapter<BoardListUpdateResponse>() {

    /**
     * The position of each key matters: selectName returns 0 for board_lists and 1 for errors, and
     * the branches in fromJson rely on those numbers.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("board_lists", "errors")

    private val listOfPushedBoardListAdapter: JsonAdapter<List<PushedBoardList>> = moshi.adapter(
        Types.newParameterizedType(List::class.java,
            PushedBoardList::class.java), emptySet(), "lists")

    private val nullableListOfUpdateErrorAdapter: JsonAdapter<List<UpdateError>?> = moshi.adapter(
        Types.newParameterizedType(List::class.java,
            UpdateError::class.java), emptySet(), "errors")

    override fun fromJson(reader: JsonReader): BoardListUpdateResponse {
        reader.beginObject()
        // Stays null until the key is seen, so after the loop an absent board_lists can be told
        // apart and reported as a missing property.
        var lists: List<PushedBoardList>? = null

        var errors: List<UpdateError>? = null
        while (reader.hasNext()) {
            // An unknown key gives -1, and its value is skipped. A repeated key overwrites the
            // earlier value. For example, {"board_lists":[],"x":1} yields lists = [] and errors =
            // null.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null for board_lists throws here at once, while a missing key throws
                // later, when the response is built.
                0 -> lists = listOfPushedBoardListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lists",
                    "board_lists", reader)
                1 -> errors = nullableListOfUpdateErrorAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return BoardListUpdateResponse(
                lists = lists ?: throw Util.missingProperty("lists", "board_lists", reader),
                errors = errors)
    }

    override fun toJson(writer: JsonWriter, value: BoardListUpdateResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("board_lists")
        listOfPushedBoardListAdapter.toJson(writer, value.lists)
        writer.name("errors")
        nullableListOfUpdateErrorAdapter.toJson(writer, value.errors)
        writer.endObject()
    }

    /**
     * The 45 is the exact length of GeneratedJsonAdapter(BoardListUpdateResponse): 21 + 23 + 1.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("BoardListUpdateResponse").append(')')
    }
}
