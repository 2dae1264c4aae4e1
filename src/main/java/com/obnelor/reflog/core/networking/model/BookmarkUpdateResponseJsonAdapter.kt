/*
 * Converts BookmarkUpdateResponse to and from a JSON object with a required templates array, read
 * as PushedBookmark entries, and an optional errors array. fromJson reads members in any order
 * into locals, ignores unknown keys, and builds the response after endObject. toJson writes
 * templates, then errors.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.PushedBookmark
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BookmarkUpdateResponseJsonAdapter(moshi: Moshi) : JsonAdapter<BookmarkUpdateResponse>() {

    /**
     * Index 0 is templates and 1 is errors, so reordering these strings would swap the branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("templates", "errors")

    private val listOfPushedBookmarkAdapter: JsonAdapter<List<PushedBookmark>> = moshi.adapter(
            Types.newParameterizedType(List::class.java, PushedBookmark::class.java), emptySet(), "bookmarks")

    private val nullableListOfUpdateErrorAdapter: JsonAdapter<List<UpdateError>?> = moshi.adapter(
            Types.newParameterizedType(List::class.java, UpdateError::class.java), emptySet(), "errors")


    override fun fromJson(reader: JsonReader): BookmarkUpdateResponse {
        reader.beginObject()

        var bookmarks: List<PushedBookmark>? = null
        var errors: List<UpdateError>? = null
        // Key order does not matter: for {"errors":null,"templates":[]}, errors stays null and
        // bookmarks becomes [], so the response is built without error.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // Only an explicit null for templates fails here; a missing key fails when the
                // response is built.
                0 -> bookmarks = listOfPushedBookmarkAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "bookmarks", "templates", reader)
                1 -> errors = nullableListOfUpdateErrorAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return BookmarkUpdateResponse(
                bookmarks = bookmarks ?: throw Util.missingProperty("bookmarks", "templates", reader),
                errors = errors)
    }

    override fun toJson(writer: JsonWriter, value: BookmarkUpdateResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("templates")
        listOfPushedBookmarkAdapter.toJson(writer, value.bookmarks)
        writer.name("errors")
        nullableListOfUpdateErrorAdapter.toJson(writer, value.errors)
        writer.endObject()
    }

    /**
     * 44 is the length of GeneratedJsonAdapter(BookmarkUpdateResponse): 21 + 22 + 1.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("BookmarkUpdateResponse").append(')')
    }
}
