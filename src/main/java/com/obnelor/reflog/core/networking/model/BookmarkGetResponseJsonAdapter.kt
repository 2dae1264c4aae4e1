/*
 * Reads and writes BookmarkGetResponse as a JSON object through Moshi. It maps templates to
 * bookmarks and deleted_ids to deletedIds, while tags and errors keep their own names. fromJson
 * collects each recognised member into a local, skips the others, and then builds the response
 * once the object closes. templates is the only member that must be present and non-null. toJson
 * emits all four keys in declaration order.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.Tag
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BookmarkGetResponseJsonAdapter(moshi: Moshi) : JsonAdapter<BookmarkGetResponse>() {

    /**
     * selectName maps templates, tags, errors and deleted_ids to 0 through 3 in this order, which
     * matches the branches of fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("templates", "tags", "errors", "deleted_ids")

    private val listOfGetBookmarkAdapter: JsonAdapter<List<GetBookmark>> = moshi.adapter(
            Types.newParameterizedType(List::class.java, GetBookmark::class.java), emptySet(), "bookmarks")

    private val nullableListOfTagAdapter: JsonAdapter<List<Tag>?> = moshi.adapter(
            Types.newParameterizedType(List::class.java, Tag::class.java), emptySet(), "tags")

    private val nullableListOfUpdateErrorAdapter: JsonAdapter<List<UpdateError>?> = moshi.adapter(
            Types.newParameterizedType(List::class.java, UpdateError::class.java), emptySet(), "errors")

    /**
     * javaObjectType gives java.lang.Integer, since a List type argument cannot be the primitive
     * int.
     */
    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> = moshi.adapter(
            Types.newParameterizedType(List::class.java, Int::class.javaObjectType), emptySet(), "deletedIds")


    override fun fromJson(reader: JsonReader): BookmarkGetResponse {
        reader.beginObject()

        var bookmarks: List<GetBookmark>? = null
        var tags: List<Tag>? = null
        var errors: List<UpdateError>? = null
        var deletedIds: List<Int>? = null
        // An unknown key yields -1 and its value is skipped. A repeated key keeps its last value.
        // For {"templates":[],"deleted_ids":[4]}, the result has bookmarks = [] and deletedIds =
        // [4], with tags and errors null.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A templates value of null fails here with unexpectedNull, whereas an absent
                // templates key fails below with missingProperty.
                0 -> bookmarks = listOfGetBookmarkAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bookmarks",
                        "templates", reader)
                1 -> tags = nullableListOfTagAdapter.fromJson(reader)
                2 -> errors = nullableListOfUpdateErrorAdapter.fromJson(reader)
                3 -> deletedIds = nullableListOfIntAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return BookmarkGetResponse(
                bookmarks = bookmarks ?: throw Util.missingProperty("bookmarks", "templates", reader),
                tags = tags,
                errors = errors,
                deletedIds = deletedIds)
    }

    override fun toJson(writer: JsonWriter, value: BookmarkGetResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("templates")
        listOfGetBookmarkAdapter.toJson(writer, value.bookmarks)
        // Nullable lists are passed on even when null, and whether a null then appears in the
        // output depends on the writer's serializeNulls setting.
        writer.name("tags")
        nullableListOfTagAdapter.toJson(writer, value.tags)
        writer.name("errors")
        nullableListOfUpdateErrorAdapter.toJson(writer, value.errors)
        writer.name("deleted_ids")
        nullableListOfIntAdapter.toJson(writer, value.deletedIds)
        writer.endObject()
    }

    /**
     * 41 is the length of GeneratedJsonAdapter(BookmarkGetResponse): 21 + 19 + 1.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("BookmarkGetResponse").append(')')
    }
}
