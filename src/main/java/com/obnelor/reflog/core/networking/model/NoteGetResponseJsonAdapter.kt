/*
 * Converts NoteGetResponse to and from a JSON object keyed by notes, tags, board_lists, errors,
 * deleted_ids and response_metadata. Reading stores each key's value in a local variable and calls
 * the primary constructor directly, because no property needs a defaults mask. Only notes is
 * required. Writing emits all six keys in the same order as options, using the same list and
 * metadata adapters as reading.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.Tag
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class NoteGetResponseJsonAdapter(moshi: Moshi) : JsonAdapter<NoteGetResponse>() {
    /**
     * selectName returns an index into this list, and the when branches in fromJson depend on that
     * order; for example, index 2 is board_lists, which fills the lists property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("notes", "tags", "board_lists",
        "errors", "deleted_ids", "response_metadata")

    /**
     * A non-null list adapter whose elements are decoded by the adapter Moshi supplies for
     * GetNote.
     */
    private val listOfGetNoteAdapter = moshi.adapter<List<GetNote>>(Types.newParameterizedType(
            List::class.java, GetNote::class.java), emptySet(), "notes")

    private val nullableListOfTagAdapter = moshi.adapter<List<Tag>?>(Types.newParameterizedType(
            List::class.java, Tag::class.java), emptySet(), "tags")

    private val nullableListOfNBoardListAdapter =
        moshi.adapter<List<NBoardList>?>(Types.newParameterizedType(List::class.java,
            NBoardList::class.java), emptySet(), "lists")

    private val nullableListOfUpdateErrorAdapter =
        moshi.adapter<List<UpdateError>?>(Types.newParameterizedType(List::class.java,
            UpdateError::class.java), emptySet(), "errors")

    /**
     * The elements use the boxed Int type because a parameterized List type cannot take a
     * primitive type argument.
     */
    private val nullableListOfIntAdapter =
        moshi.adapter<List<Int>?>(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
            emptySet(), "deletedIds")

    private val nullableGetResponseMetadataAdapter =
        moshi.adapter<GetResponseMetadata?>(GetResponseMetadata::class.java, emptySet(), "metadata")

    override fun toString(): String = "GeneratedJsonAdapter(${"NoteGetResponse"})"

    /**
     * An explicit JSON null for notes throws unexpectedNull inside the loop, while a missing notes
     * key throws missingProperty at construction. The five optional keys stay null whether they
     * are absent or null.
     */
    override fun fromJson(reader: JsonReader): NoteGetResponse {
        var notes: List<GetNote>? = null
        var tags: List<Tag>? = null
        var lists: List<NBoardList>? = null
        var errors: List<UpdateError>? = null
        var deletedIds: List<Int>? = null
        var metadata: GetResponseMetadata? = null

        reader.beginObject()
        // A repeated key overwrites the earlier value, so the last one wins. Unknown keys are
        // skipped together with their values.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    notes = listOfGetNoteAdapter.fromJson(reader)
                    if (notes == null) {
                        throw Util.unexpectedNull("notes", "notes", reader)
                    }
                }
                1 -> tags = nullableListOfTagAdapter.fromJson(reader)
                2 -> lists = nullableListOfNBoardListAdapter.fromJson(reader)
                3 -> errors = nullableListOfUpdateErrorAdapter.fromJson(reader)
                4 -> deletedIds = nullableListOfIntAdapter.fromJson(reader)
                5 -> metadata = nullableGetResponseMetadataAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return NoteGetResponse(
                notes = notes ?: throw Util.missingProperty("notes", "notes", reader),
                tags = tags,
                lists = lists,
                errors = errors,
                deletedIds = deletedIds,
                metadata = metadata)
    }

    /**
     * Writes the lists property under board_lists and metadata under response_metadata, mirroring
     * the names that fromJson reads.
     */
    override fun toJson(writer: JsonWriter, value_: NoteGetResponse?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("notes")
        listOfGetNoteAdapter.toJson(writer, value_.notes)
        writer.name("tags")
        nullableListOfTagAdapter.toJson(writer, value_.tags)
        writer.name("board_lists")
        nullableListOfNBoardListAdapter.toJson(writer, value_.lists)
        writer.name("errors")
        nullableListOfUpdateErrorAdapter.toJson(writer, value_.errors)
        writer.name("deleted_ids")
        nullableListOfIntAdapter.toJson(writer, value_.deletedIds)
        writer.name("response_metadata")
        nullableGetResponseMetadataAdapter.toJson(writer, value_.metadata)
        writer.endObject()
    }
}
