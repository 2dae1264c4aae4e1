/*
 * Maps UpdateChecklistRequest to a JSON object holding one required checklists array. Each element
 * of that array is encoded by the UpdateChecklist adapter that Moshi resolves for the list.
 * fromJson fails if the key is missing or null, and unrelated keys are skipped.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UpdateChecklistRequestJsonAdapter(
        moshi: Moshi
) : JsonAdapter<UpdateChecklistRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("checklists")

    /**
     * An empty array is accepted and gives an empty list; only null or a missing key is rejected.
     */
    private val listOfUpdateChecklistAdapter: JsonAdapter<List<UpdateChecklist>> =
            moshi.adapter<List<UpdateChecklist>>(Types.newParameterizedType(List::class.java,
            UpdateChecklist::class.java), emptySet(), "checklists")

    override fun fromJson(reader: JsonReader): UpdateChecklistRequest? {
        reader.beginObject()
        var checklists: List<UpdateChecklist>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> checklists = listOfUpdateChecklistAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("checklists", "checklists", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value after the name moves the reader past the whole unknown
                    // entry, nested objects or arrays included, so the next hasNext starts at a
                    // key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UpdateChecklistRequest(
                checklists = checklists ?: throw Util.missingProperty("checklists", "checklists",
                        reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: UpdateChecklistRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("checklists")
        listOfUpdateChecklistAdapter.toJson(writer, value.checklists)
        writer.endObject()
    }

    /**
     * 44 = 21 prefix characters + 22 for UpdateChecklistRequest + 1 closing parenthesis.
     */
    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("UpdateChecklistRequest").append(')')
    }
}
