/*
 * Converts UpdateBookmark values to and from a JSON object with the keys template, tag_ids and
 * checklist_id. Each value is handed to a Moshi adapter that is built once in the constructor.
 * fromJson gathers the fields into locals in whatever key order arrives and builds the object
 * after endObject. toJson always writes all three names in a fixed order. The bookmark under
 * template is required and may not be null, while tags and checklist id may be absent or null.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.Bookmark

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UpdateBookmarkJsonAdapter(
        moshi: Moshi
) : JsonAdapter<UpdateBookmark>() {
    /**
     * selectName returns the position of the matched key or -1, so indexes 0, 1 and 2 here must
     * stay in step with the branches of the when in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("template",
            "tag_ids",
            "checklist_id")

    private val bookmarkAdapter: JsonAdapter<Bookmark> = moshi.adapter<Bookmark>(Bookmark::class.java,
            emptySet(), "bookmark")

    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
            moshi.adapter<List<Int>?>(Types.newParameterizedType(List::class.java,
            Int::class.javaObjectType), emptySet(), "tags")

    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "checklistId")

    override fun fromJson(reader: JsonReader): UpdateBookmark? {
        var bookmark: Bookmark? = null
        var tags: List<Int>? = null
        var checklistId: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here at once, but a missing template key fails only
                // at construction; a repeated key just overwrites the earlier value.
                0 -> bookmark = bookmarkAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("bookmark", "template", reader)
                1 -> tags = nullableListOfIntAdapter.fromJson(reader)
                2 -> checklistId = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UpdateBookmark(
                bookmark = bookmark ?: throw Util.missingProperty("bookmark", "template", reader),
                tags = tags,
                checklistId = checklistId
        )
    }

    override fun toJson(writer: JsonWriter, value: UpdateBookmark?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("template")
        bookmarkAdapter.toJson(writer, value.bookmark)
        writer.name("tag_ids")
        nullableListOfIntAdapter.toJson(writer, value.tags)
        writer.name("checklist_id")
        nullableIntAdapter.toJson(writer, value.checklistId)
        writer.endObject()
    }

    /**
     * Capacity 36 fits the result exactly: 21 characters of prefix, 14 of type name and 1 closing
     * parenthesis.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("UpdateBookmark").append(')')
    }
}
