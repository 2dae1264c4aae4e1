/*
 * Maps TagUpdateResponse to and from JSON through Moshi, with one list adapter per property
 * created at construction. fromJson takes keys in any order, holds the values in locals and builds
 * the response after endObject; toJson writes tags and then errors.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.Tag
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TagUpdateResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TagUpdateResponse>() {
    /**
     * Position in this table picks the when branch: 0 is tags, 1 is errors.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("tags", "errors")

    private val listOfTagAdapter: JsonAdapter<List<Tag>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Tag::class.java), emptySet(),
            "tags")

    private val nullableListOfUpdateErrorAdapter: JsonAdapter<List<UpdateError>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, UpdateError::class.java),
            emptySet(), "errors")

    override fun toString(): String = "GeneratedJsonAdapter(TagUpdateResponse)"

    override fun fromJson(reader: JsonReader): TagUpdateResponse {
        var _reader = reader
        var tags: List<Tag>? = null
        var errors: List<UpdateError>? = null
        _reader.beginObject()
        while (_reader.hasNext()) {
            when (_reader.selectName(options)) {
                // tags: null throws at once; a duplicated key overwrites the earlier list.
                0 -> tags = listOfTagAdapter.fromJson(_reader) ?: throw Util.unexpectedNull("tags",
                        "tags", _reader)
                // errors ends up null when the key is absent or the JSON holds null.
                1 -> errors = nullableListOfUpdateErrorAdapter.fromJson(_reader)
                else -> {
                    _reader.skipName()
                    _reader.skipValue()
                }
            }
        }
        _reader.endObject()
        // A missing tags key is reported here with the reader's path: {"errors": []} throws, while
        // {"tags": []} yields an empty list and null errors.
        return TagUpdateResponse(tags ?: throw Util.missingProperty("tags", "tags", _reader), errors)
    }

    override fun toJson(writer: JsonWriter, value: TagUpdateResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tags")
        listOfTagAdapter.toJson(writer, value.tags)
        writer.name("errors")
        nullableListOfUpdateErrorAdapter.toJson(writer, value.errors)
        writer.endObject()
    }
}
