/*
 * Reads and writes UpdateChecklist as a JSON object holding a checklist object and an items array,
 * each delegated to a Moshi adapter looked up in the constructor. Both keys are required and
 * neither may be null. fromJson rejects an explicit null as soon as it is read, but a missing key
 * only after the whole object has been consumed. Unknown keys are skipped, so extra fields do not
 * stop parsing.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.Checklist
import com.obnelor.reflog.core.db.entity.ChecklistItem

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UpdateChecklistJsonAdapter(
        moshi: Moshi
) : JsonAdapter<UpdateChecklist>() {
    private val options: JsonReader.Options = JsonReader.Options.of("checklist", "items")

    private val checklistAdapter: JsonAdapter<Checklist> = moshi.adapter<Checklist>(Checklist::class.java,
            emptySet(), "checklist")

    /**
     * The parameterized List<ChecklistItem> type makes Moshi supply a list adapter that applies
     * the ChecklistItem adapter to each array element.
     */
    private val listOfChecklistItemAdapter: JsonAdapter<List<ChecklistItem>> =
            moshi.adapter<List<ChecklistItem>>(Types.newParameterizedType(List::class.java,
            ChecklistItem::class.java), emptySet(), "items")

    override fun fromJson(reader: JsonReader): UpdateChecklist? {
        reader.beginObject()
        var checklist: Checklist? = null
        var items: List<ChecklistItem>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> checklist = checklistAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("checklist", "checklist", reader)
                1 -> items = listOfChecklistItemAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("items", "items", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UpdateChecklist(
                checklist = checklist ?: throw Util.missingProperty("checklist", "checklist", reader),
                items = items ?: throw Util.missingProperty("items", "items", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: UpdateChecklist?) {
        // A null value throws instead of writing JSON null; callers that need null output must
        // wrap the adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("checklist")
        checklistAdapter.toJson(writer, value.checklist)
        writer.name("items")
        listOfChecklistItemAdapter.toJson(writer, value.items)
        writer.endObject()
    }

    /**
     * 37 is the exact length: a 21-character prefix, a 15-character name and the closing
     * parenthesis.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("UpdateChecklist").append(')')
    }
}
