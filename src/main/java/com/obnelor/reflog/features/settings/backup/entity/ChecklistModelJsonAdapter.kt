/*
 * Converts a ChecklistModel to and from a JSON object with the keys "checklist", "items" and
 * "schema_version", handing each value to an adapter that the supplied Moshi instance builds in
 * the constructor. fromJson accepts the keys in any order and matches each one to a branch by its
 * index in a prebuilt options table. It skips unknown keys and builds the model only after the
 * object closes. toJson writes the three keys in a fixed order.
 */
package com.obnelor.reflog.features.settings.backup.entity

import com.obnelor.reflog.core.db.entity.Checklist
import com.obnelor.reflog.core.db.entity.ChecklistItem
import com.squareup.moshi.Moshi

class ChecklistModelJsonAdapter(moshi: Moshi): com.squareup.moshi.JsonAdapter<ChecklistModel>() {
    /**
     * The order of these names sets the index that selectName returns in fromJson, so reordering
     * them means reordering the when branches to match.
     */
    private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("checklist", "items", "schema_version")
    private val checklistAdapter: com.squareup.moshi.JsonAdapter<Checklist> = moshi.adapter(Checklist::class.java, kotlin.collections.emptySet(), "checklist")
    private val listOfChecklistItemAdapter: com.squareup.moshi.JsonAdapter<List<ChecklistItem>> = moshi.adapter(com.squareup.moshi.Types.newParameterizedType(List::class.java, ChecklistItem::class.java), kotlin.collections.emptySet(), "items")
    /**
     * Int::class.javaObjectType asks for the boxed Integer adapter, so a JSON null can come back
     * as null instead of failing as the primitive int adapter would.
     */
    private val nullableIntAdapter: com.squareup.moshi.JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, kotlin.collections.emptySet(), "schemaVersion")
    override fun fromJson(reader: com.squareup.moshi.JsonReader): ChecklistModel {
        reader.beginObject()
        var checklist: Checklist? = null
        var items: List<ChecklistItem>? = null
        var schemaVersion: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // A JSON null under "checklist" or "items" throws straight away, because both
                // model fields are non-null.
                0 -> checklist = checklistAdapter.fromJson(reader)
                        ?: throw com.squareup.moshi.internal.Util.unexpectedNull("checklist", "checklist", reader)
                1 -> items = listOfChecklistItemAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("items", "items", reader)
                2 -> schemaVersion = this.nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // An unknown key is consumed with its value so the loop lands on the next key;
                    // for example, {"extra":1,"items":[]} skips "extra".
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The required checks run only after endObject, so a missing key is reported once the
        // whole object has been read; a repeated key keeps its last value.
        return ChecklistModel(checklist ?: throw com.squareup.moshi.internal.Util.missingProperty("checklist", "checklist", reader), items
                ?: throw com.squareup.moshi.internal.Util.missingProperty("items", "items", reader), schemaVersion)
    }

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value: ChecklistModel?) {
        if(value == null) {
            throw kotlin.NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("checklist")
        checklistAdapter.toJson(writer, value.checklist)
        writer.name("items")
        listOfChecklistItemAdapter.toJson(writer, value.items)
        writer.name("schema_version")
        // A null schemaVersion is handed to the writer, which omits or writes the null depending
        // on its serializeNulls setting.
        nullableIntAdapter.toJson(writer, value.schemaVersion)
        writer.endObject()
    }

    /**
     * A capacity of 36 is the exact length of "GeneratedJsonAdapter(ChecklistModel)": 21 + 14 + 1.
     */
    override fun toString(): String = buildString(36) { append("GeneratedJsonAdapter(").append("ChecklistModel").append(')') }
}
