/*
 * Reads and writes RepeatingTaskBoardList as a one-key JSON object through a boxed Int adapter
 * from Moshi; no field is required, so an absent or null list_id never makes parsing fail.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class RepeatingTaskBoardListJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RepeatingTaskBoardList>() {
    private val options: JsonReader.Options = JsonReader.Options.of("list_id")

    /**
     * The boxed Integer class is requested so a JSON null maps to a null listId instead of
     * failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "listId")

    override fun toString(): String = "GeneratedJsonAdapter(RepeatingTaskBoardList)"

    override fun fromJson(reader: JsonReader): RepeatingTaskBoardList {
        var _reader = reader
        var listId: Int? = null
        _reader.beginObject()
        while (_reader.hasNext()) {
            when (_reader.selectName(options)) {
                // An absent key and JSON null both leave listId null; a repeated key keeps the
                // last value.
                0 -> listId = nullableIntAdapter.fromJson(_reader)
                else -> {
                    _reader.skipName()
                    _reader.skipValue()
                }
            }
        }
        _reader.endObject()
        return RepeatingTaskBoardList(listId)
    }

    override fun toJson(writer: JsonWriter, value: RepeatingTaskBoardList?) {
        if (value == null) {
            // A top-level null is rejected; callers that need it must wrap this adapter with
            // nullSafe().
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("list_id")
        nullableIntAdapter.toJson(writer, value.listId)
        writer.endObject()
    }
}
