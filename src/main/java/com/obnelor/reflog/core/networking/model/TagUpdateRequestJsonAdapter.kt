/*
 * Converts TagUpdateRequest to and from a JSON object with a single tags array, using a List<Tag>
 * adapter built once from the Moshi instance. Parsing requires tags to be present and not null and
 * throws otherwise.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.Tag
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TagUpdateRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TagUpdateRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("tags")

    private val listOfTagAdapter: JsonAdapter<List<Tag>> = moshi.adapter(Types.newParameterizedType(
            List::class.java, Tag::class.java), emptySet(), "tags")

    override fun toString(): String = "GeneratedJsonAdapter(TagUpdateRequest)"

    override fun fromJson(reader: JsonReader): com.obnelor.reflog.core.networking.model.TagUpdateRequest {
        var _reader = reader
        var tags: List<Tag>? = null
        _reader.beginObject()
        while (_reader.hasNext()) {
            when (_reader.selectName(options)) {
                // An explicit JSON null for tags throws immediately, since the property is
                // non-nullable.
                0 -> tags = listOfTagAdapter.fromJson(_reader) ?: throw Util.unexpectedNull("tags",
                        "tags", _reader)
                else -> {
                    // Any other key, matched as -1 by selectName, is skipped together with its
                    // value.
                    _reader.skipName()
                    _reader.skipValue()
                }
            }
        }
        _reader.endObject()
        // If no tags key appeared at all, the error is raised here after the object is closed; an
        // empty array is still accepted.
        return TagUpdateRequest(tags ?: throw Util.missingProperty("tags", "tags", _reader))
    }

    override fun toJson(writer: JsonWriter, value: com.obnelor.reflog.core.networking.model.TagUpdateRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tags")
        listOfTagAdapter.toJson(writer, value.tags)
        writer.endObject()
    }
}
