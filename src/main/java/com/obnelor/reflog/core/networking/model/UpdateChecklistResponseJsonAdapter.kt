/*
 * Decodes and encodes UpdateChecklistResponse as a JSON object with a required checklists array of
 * PushedChecklistModel entries and an optional errors array of UpdateError entries. fromJson fills
 * locals in whatever key order arrives and builds the object after endObject. Because of that, a
 * missing checklists key surfaces only at construction. toJson always writes both names in a fixed
 * order.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UpdateChecklistResponseJsonAdapter(
        moshi: Moshi
) : JsonAdapter<UpdateChecklistResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("checklists", "errors")

    private val listOfPushedChecklistModelAdapter: JsonAdapter<List<PushedChecklistModel>> =
            moshi.adapter<List<PushedChecklistModel>>(Types.newParameterizedType(List::class.java,
            PushedChecklistModel::class.java), emptySet(), "checklists")

    /**
     * errors may be absent or null and then stays null in the result, whereas an empty array gives
     * an empty list, so the two cases remain distinguishable.
     */
    private val nullableListOfUpdateErrorAdapter: JsonAdapter<List<UpdateError>?> =
            moshi.adapter<List<UpdateError>?>(Types.newParameterizedType(List::class.java,
            UpdateError::class.java), emptySet(), "errors")

    override fun fromJson(reader: JsonReader): UpdateChecklistResponse? {
        reader.beginObject()
        var checklists: List<PushedChecklistModel>? = null
        var errors: List<UpdateError>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> checklists = listOfPushedChecklistModelAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("checklists", "checklists", reader)
                1 -> errors = nullableListOfUpdateErrorAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UpdateChecklistResponse(
                checklists = checklists ?: throw Util.missingProperty("checklists", "checklists",
                        reader),
                errors = errors
        )
    }

    override fun toJson(writer: JsonWriter, value: UpdateChecklistResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("checklists")
        listOfPushedChecklistModelAdapter.toJson(writer, value.checklists)
        writer.name("errors")
        // With a default writer, a null errors list makes the errors name get dropped from the
        // output; a writer with serializeNulls enabled writes errors as null instead.
        nullableListOfUpdateErrorAdapter.toJson(writer, value.errors)
        writer.endObject()
    }

    /**
     * 45 = 21 prefix characters + 23 for UpdateChecklistResponse + 1 closing parenthesis.
     */
    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("UpdateChecklistResponse").append(')')
    }
}
