/*
 * Converts NoteUpdateRequest to and from a JSON object with a single key. Each element is
 * converted by whatever adapter the Moshi instance supplies for UpdateNote, so this class only
 * handles the surrounding object and the required notes key.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused", "NullableBooleanElvis", "DEPRECATION")
class NoteUpdateRequestJsonAdapter(moshi: Moshi) : JsonAdapter<NoteUpdateRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("notes")

    /**
     * This adapter is built from the parameterized List<UpdateNote> type, so Moshi supplies a list
     * adapter that converts each element with the UpdateNote adapter.
     */
    private val listOfUpdateNoteAdapter: JsonAdapter<List<UpdateNote>> = moshi.adapter<List<UpdateNote>>(Types.newParameterizedType(List::class.java, UpdateNote::class.java), emptySet(), "notes")

    override fun fromJson(reader: JsonReader): NoteUpdateRequest {
        var notes: List<UpdateNote>? = null
        reader.beginObject()
        loop@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An empty array is accepted and gives an empty list. Only a JSON null is rejected
                // here.
                0 -> notes = listOfUpdateNoteAdapter.fromJson(reader) ?: throw Util.unexpectedNull("notes", "notes", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent notes key throws only here, after the object has been fully read.
        return NoteUpdateRequest(
                notes = notes ?: throw Util.missingProperty("notes", "notes", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: NoteUpdateRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("notes")
        listOfUpdateNoteAdapter.toJson(writer, value.notes)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"NoteUpdateRequest"})"
    }
}
