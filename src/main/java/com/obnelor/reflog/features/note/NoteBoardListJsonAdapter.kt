/*
 * Reads and writes a NoteBoardList as a JSON object with the keys boardListId and position,
 * handing each value to the Moshi adapter for its type. fromJson finds keys through the prebuilt
 * options and skips keys it does not know. It fails if either key is missing or holds null. toJson
 * writes both keys, always in the same order.
 */
package com.obnelor.reflog.features.note

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * The adapter Moshi looks up for NoteBoardList (the board_list of a note's backup file).
 */
class NoteBoardListJsonAdapter(moshi: Moshi) : JsonAdapter<NoteBoardList>() {
    /**
     * The order of these names sets the index selectName returns: 0 for boardListId and 1 for
     * position.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("boardListId", "position")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "boardListId")
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.javaPrimitiveType, emptySet(), "position")

    override fun toString(): String = "GeneratedJsonAdapter(NoteBoardList)"

    override fun fromJson(reader: JsonReader): NoteBoardList {
        var boardListId: String? = null
        var position: Float? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key is read again, and the last value wins.
            when (reader.selectName(options)) {
                0 -> boardListId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("boardListId", "boardListId", reader)
                1 -> position = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("position", "position", reader)
                -1 -> {
                    // -1 means a name not in options, so its name and value are both skipped and
                    // the rest of the object is still read.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are checked only after endObject, so a missing property is reported once
        // the whole object has been read.
        return NoteBoardList(
            boardListId ?: throw Util.missingProperty("boardListId", "boardListId", reader),
            position ?: throw Util.missingProperty("position", "position", reader))
    }

    override fun toJson(writer: JsonWriter, value: NoteBoardList?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("boardListId")
        stringAdapter.toJson(writer, value.boardListId)
        writer.name("position")
        floatAdapter.toJson(writer, value.position)
        writer.endObject()
    }
}
