/*
 * Converts GetBookmark to and from JSON with Moshi, mapping the key template to the bookmark
 * field. Reading requires a non-null template object, while tag_ids and checklist may be absent or
 * null. Unknown keys are skipped. Writing emits all three keys in order, and the bookmark and
 * checklist go through the adapters Moshi supplies for their types.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.Bookmark
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetBookmarkJsonAdapter(moshi: Moshi) : JsonAdapter<GetBookmark>() {
    private val options: JsonReader.Options = JsonReader.Options.of("template", "tag_ids", "checklist")
    private val bookmarkAdapter: JsonAdapter<Bookmark> = moshi.adapter(Bookmark::class.java, emptySet(), "bookmark")
    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "tags")
    private val nullableChecklistModelAdapter: JsonAdapter<ChecklistModel?> = moshi.adapter(ChecklistModel::class.java, emptySet(), "checklist")
    override fun fromJson(reader: JsonReader): GetBookmark {
        reader.beginObject()
        var bookmark: Bookmark? = null
        var tags: List<Int>? = null
        var checklist: ChecklistModel? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null for template fails at once with an error that names both the
                // property and the JSON key.
                0 -> bookmark = bookmarkAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bookmark", "template", reader)
                // No mask is needed because no parameter has a default; a missing key and a null
                // value both leave tags null.
                1 -> tags = nullableListOfIntAdapter.fromJson(reader)
                2 -> checklist = nullableChecklistModelAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // If template never appeared, bookmark is still null here, and a missing-property error is
        // thrown instead of building the object.
        return GetBookmark(bookmark = bookmark ?: throw Util.missingProperty("bookmark", "template", reader),
                tags = tags, checklist = checklist)
    }

    /**
     * A null value throws, just as in the other adapter; nested values are written by the same
     * adapters that read them.
     */
    override fun toJson(writer: JsonWriter, value: GetBookmark?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("template")
        bookmarkAdapter.toJson(writer, value.bookmark)
        writer.name("tag_ids")
        nullableListOfIntAdapter.toJson(writer, value.tags)
        writer.name("checklist")
        nullableChecklistModelAdapter.toJson(writer, value.checklist)
        writer.endObject()
    }

    /**
     * Capacity 33 is exactly the length of the string built here.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("GetBookmark").append(')')
        }
}
