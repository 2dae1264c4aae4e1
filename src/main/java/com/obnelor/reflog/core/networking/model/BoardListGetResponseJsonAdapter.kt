/*
 * Converts BoardListGetResponse to and from JSON by delegating each field to a nested Moshi
 * adapter obtained once in the constructor. fromJson collects fields into nullable locals while it
 * scans keys, then checks the required ones before building the object. toJson writes all three
 * keys in a fixed order, whatever order the input had.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BoardListGetResponseJsonAdapter(moshi: Moshi) : JsonAdapter<BoardListGetResponse>() {
    /**
     * The key order here fixes the indices that selectName returns: 0 is board_lists, 1 is error,
     * 2 is deleted_ids, and -1 is any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("board_lists", "error",
        "deleted_ids")

    private val listOfNBoardListAdapter: JsonAdapter<List<NBoardList>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, NBoardList::class.java),
        emptySet(), "lists")

    private val nullableListOfUpdateErrorAdapter: JsonAdapter<List<UpdateError>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, UpdateError::class.java),
        emptySet(), "errors")

    /**
     * List elements are boxed, so the element type is the Integer class rather than primitive int.
     */
    private val listOfIntAdapter: JsonAdapter<List<Int>> = moshi.adapter(Types.newParameterizedType(
        List::class.java, Integer::class.java), emptySet(), "deletedIds")

    /**
     * Capacity 42 is the exact length of the text: a 21-char prefix, a 20-char class name and the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("BoardListGetResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): BoardListGetResponse {
        var lists: List<NBoardList>? = null
        var errors: List<UpdateError>? = null
        var deletedIds: List<Int>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> {
                    lists = listOfNBoardListAdapter.fromJson(reader)
                    // An explicit JSON null for a non-null field fails here, before the
                    // missing-key check after the loop.
                    if (lists == null) {
                        throw Util.unexpectedNull("lists", "board_lists", reader)
                    }
                }

                // errors may be null or absent, and either way it stays null without an exception.
                1 -> errors = nullableListOfUpdateErrorAdapter.fromJson(reader)
                2 -> {
                    deletedIds = listOfIntAdapter.fromJson(reader)
                    if (deletedIds == null) {
                        throw Util.unexpectedNull("deletedIds", "deleted_ids",
                            reader)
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
        // Reached when the key never appeared; for example, {"deleted_ids":[]} throws for
        // board_lists.
        if (lists == null) {
            throw Util.missingProperty("lists", "board_lists", reader)
        }
        if (deletedIds == null) {
            throw Util.missingProperty("deletedIds", "deleted_ids", reader)
        }
        return BoardListGetResponse(
                lists = lists,
                errors = errors,
                deletedIds = deletedIds
        )
    }

    override fun toJson(writer: JsonWriter, value: BoardListGetResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("board_lists")
        listOfNBoardListAdapter.toJson(writer, value.lists)
        writer.name("error")
        nullableListOfUpdateErrorAdapter.toJson(writer, value.errors)
        writer.name("deleted_ids")
        listOfIntAdapter.toJson(writer, value.deletedIds)
        writer.endObject()
    }
}
