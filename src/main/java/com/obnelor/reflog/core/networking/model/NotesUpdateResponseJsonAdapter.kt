/*
 * Converts NotesUpdateResponse to and from JSON, taking the element adapters for PushedNote and
 * UpdateError from the given Moshi instance. notes is mandatory and non-null, while errors may be
 * absent or null. fromJson reads keys in any order and skips unknown ones, and toJson writes notes
 * before errors.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.PushedNote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused", "NullableBooleanElvis", "DEPRECATION")
class NotesUpdateResponseJsonAdapter(moshi: Moshi) : JsonAdapter<NotesUpdateResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("notes", "errors")

    private val listOfPushedNoteAdapter: JsonAdapter<List<PushedNote>> = moshi.adapter<List<PushedNote>>(Types.newParameterizedType(List::class.java, PushedNote::class.java), emptySet(), "notes")

    /**
     * Because this list adapter is nullable, an errors value of null and a missing errors key both
     * leave errors as null.
     */
    private val nullableListOfUpdateErrorAdapter: JsonAdapter<List<UpdateError>?> = moshi.adapter<List<UpdateError>?>(Types.newParameterizedType(List::class.java, UpdateError::class.java), emptySet(), "errors")

    override fun fromJson(reader: JsonReader): NotesUpdateResponse {
        var notes: List<PushedNote>? = null
        var errors: List<UpdateError>? = null
        reader.beginObject()
        loop@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null notes value throws here. An empty array is valid and gives an empty list.
                0 -> notes = listOfPushedNoteAdapter.fromJson(reader) ?: throw Util.unexpectedNull("notes", "notes", reader)
                1 -> errors = nullableListOfUpdateErrorAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing notes key is reported only after endObject, so any later keys in the object
        // are still consumed first.
        return NotesUpdateResponse(
                notes = notes ?: throw Util.missingProperty("notes", "notes", reader),
                errors = errors
        )
    }

    override fun toJson(writer: JsonWriter, value: NotesUpdateResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("notes")
        listOfPushedNoteAdapter.toJson(writer, value.notes)
        writer.name("errors")
        // Whether a null errors list appears in the output depends on the writer's serializeNulls
        // setting.
        nullableListOfUpdateErrorAdapter.toJson(writer, value.errors)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"NotesUpdateResponse"})"
    }
}
