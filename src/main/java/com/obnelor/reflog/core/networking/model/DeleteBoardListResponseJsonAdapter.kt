/*
 * Converts between JSON and DeleteBoardListResponse, reading keys through a name table into locals
 * and building the object once the closing brace is consumed. The two required ints share one
 * delegate adapter, and the two optional id lists share another; both are created once per adapter
 * instance. toJson writes all four names in the order the table lists them.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DeleteBoardListResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<DeleteBoardListResponse>() {
    /**
     * Positions 0 to 3 are the branch numbers in fromJson's when, so this order and those branches
     * must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success",
        "list_id",
        "note_ids",
        "repeating_task_ids")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
        "success")

    private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> = moshi.adapter<List<Int>?>(Types.newParameterizedType(List::class.java,
        Int::class.javaObjectType), emptySet(), "noteIds")

    override fun fromJson(reader: JsonReader): DeleteBoardListResponse {
        var success: Int? = null
        var listId: Int? = null
        var noteIds: List<Int>? = null
        var rtaskIds: List<Int>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for success or list_id is rejected as it is read rather than
                // defaulting to zero.
                0 -> success = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                    "success", reader)
                1 -> listId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("listId",
                    "list_id", reader)
                // Either list may be absent or null, and it is then left null rather than replaced
                // by an empty list.
                2 -> noteIds = nullableListOfIntAdapter.fromJson(reader)
                3 -> rtaskIds = nullableListOfIntAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each required field throws missingProperty when its key never appeared; for example,
        // {"success":1} without list_id fails on listId.
        return DeleteBoardListResponse(
            success = success ?: throw Util.missingProperty("success", "success", reader),
            listId = listId ?: throw Util.missingProperty("listId", "list_id", reader),
            noteIds = noteIds,
            rtaskIds = rtaskIds
        )
    }

    override fun toJson(writer: JsonWriter, value: DeleteBoardListResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        intAdapter.toJson(writer, value.success)
        writer.name("list_id")
        intAdapter.toJson(writer, value.listId)
        writer.name("note_ids")
        nullableListOfIntAdapter.toJson(writer, value.noteIds)
        writer.name("repeating_task_ids")
        nullableListOfIntAdapter.toJson(writer, value.rtaskIds)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(" + "DeleteBoardListResponse" + ")"
}
