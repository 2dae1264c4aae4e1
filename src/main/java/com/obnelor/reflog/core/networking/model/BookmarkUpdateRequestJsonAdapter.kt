/*
 * Converts BookmarkUpdateRequest to and from a JSON object that holds a single required templates
 * array, using a Moshi list adapter for the elements. fromJson skips any other key and fails if
 * templates is absent or null. toJson writes only templates.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BookmarkUpdateRequestJsonAdapter(moshi: Moshi) : JsonAdapter<BookmarkUpdateRequest>() {

    private val options: JsonReader.Options = JsonReader.Options.of("templates")

    private val listOfUpdateBookmarkAdapter: JsonAdapter<List<UpdateBookmark>> = moshi.adapter(
            Types.newParameterizedType(List::class.java, UpdateBookmark::class.java), emptySet(), "bookmarks")

    override fun fromJson(reader: JsonReader): BookmarkUpdateRequest {
        reader.beginObject()

        var bookmarks: List<UpdateBookmark>? = null
        // Unmatched keys return -1 and are skipped along with their values, so
        // {"templates":[],"v":2} gives bookmarks = [].
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> bookmarks = listOfUpdateBookmarkAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "bookmarks", "templates", reader)
            }
        }
        reader.endObject()
        // Reaching this point without a templates key throws missingProperty, which names both
        // bookmarks and templates.
        return BookmarkUpdateRequest(
                bookmarks = bookmarks ?: throw Util.missingProperty("bookmarks", "templates", reader))
    }

    override fun toJson(writer: JsonWriter, value: BookmarkUpdateRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("templates")
        listOfUpdateBookmarkAdapter.toJson(writer, value.bookmarks)
        writer.endObject()
    }

    /**
     * 43 = 21 + 21 + 1, the length of the resulting string.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("BookmarkUpdateRequest").append(')')
    }
}
