/*
 * Converts a PushedChecklistItem to and from a JSON object whose snake_case keys map to its six
 * properties. The constructor takes one delegate adapter per value type from the given Moshi
 * instance. fromJson walks the object once, matches each key against the options table by index,
 * and decodes the value with the delegate for that type. It builds the item only after the closing
 * brace. toJson writes the same six keys in a fixed order through the same delegates, so its
 * output is something fromJson accepts.
 */
package com.obnelor.reflog.core.db.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util.missingProperty
import com.squareup.moshi.`internal`.Util.unexpectedNull

class PushedChecklistItemJsonAdapter(moshi: Moshi) : JsonAdapter<PushedChecklistItem>()
{
    private val options: JsonReader.Options
    
    private val stringAdapter: JsonAdapter<String>
    
    private val intAdapter: JsonAdapter<Int>
    
    private val longAdapter: JsonAdapter<Long>
    
    private val doubleAdapter: JsonAdapter<Double>
    
    init {
        // The position of each name here is the index selectName returns, so the when branches in
        // fromJson depend on this order. Moving or inserting a name without renumbering those
        // branches would store values in the wrong property.
        this.options = JsonReader.Options.of("id", "server_id", "checklist_id",
            "checklist_server_id", "updated_at", "synced_at")
        this.stringAdapter = moshi.adapter<String>(kotlin.String::class.java, emptySet(),
            "id")
        // One Int adapter serves both server_id and checklist_server_id, and the String adapter
        // likewise serves both id and checklist_id.
        this.intAdapter = moshi.adapter<Int>(kotlin.Int::class.java, emptySet(),
            "serverId")
        this.longAdapter = moshi.adapter<Long>(kotlin.Long::class.java, emptySet(),
            "updatedAt")
        this.doubleAdapter = moshi.adapter<Double>(kotlin.Double::class.java, emptySet(),
            "syncedAt")
    }
    
    override fun fromJson(reader: JsonReader): PushedChecklistItem {
        reader.beginObject()
        var id: String? = null
        var serverId: Int? = null
        var checklistId: String? = null
        var checklistServerId: Int? = null
        var updatedAt: Long? = null
        var syncedAt: Double? = null
        while (reader.hasNext()) {
            // If a key appears twice, the later value wins, because each branch simply reassigns
            // its local. An explicit JSON null fails at once through unexpectedNull and is not
            // treated as an absent key.
            when (reader.selectName(this.options)) {
                0 -> id = this.stringAdapter.fromJson(reader) ?: throw
                    unexpectedNull("id", "id", reader)
                1 -> serverId = this.intAdapter.fromJson(reader) ?: throw
                    unexpectedNull("serverId", "server_id", reader)
                2 -> checklistId = this.stringAdapter.fromJson(reader) ?: throw
                    unexpectedNull("checklistId", "checklist_id", reader)
                3 -> checklistServerId = this.intAdapter.fromJson(reader) ?: throw
                    unexpectedNull("checklistServerId", "checklist_server_id",
                        reader)
                4 -> updatedAt = this.longAdapter.fromJson(reader) ?: throw
                    unexpectedNull("updatedAt", "updated_at", reader)
                5 -> syncedAt = this.doubleAdapter.fromJson(reader) ?: throw
                    unexpectedNull("syncedAt", "synced_at", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The name was skipped just above because selectName does not consume a name
                    // it cannot match. skipValue then discards the whole value, including any
                    // nested array or object, so the reader lands on the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Presence is checked only here, after endObject, so a missing key is reported once the
        // whole object has been read. For example, {"id":"a","server_id":1} fails at checklist_id,
        // the first absent property in this argument order.
        return PushedChecklistItem(
            id = id ?: throw missingProperty("id", "id", reader),
            serverId = serverId ?: throw missingProperty("serverId", "server_id", reader),
            checklistId = checklistId ?: throw missingProperty("checklistId", "checklist_id",
                reader),
            checklistServerId = checklistServerId ?: throw
                missingProperty("checklistServerId", "checklist_server_id", reader),
            updatedAt = updatedAt ?: throw missingProperty("updatedAt", "updated_at", reader),
            syncedAt = syncedAt ?: throw missingProperty("syncedAt", "synced_at", reader)
        )
    }
    
    override fun toJson(writer: JsonWriter, value: PushedChecklistItem?) {
        if (value == null) {
            // Nullable values must go through nullSafe(), which handles null before this method is
            // reached.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.stringAdapter.toJson(writer, value.id)
        writer.name("server_id")
        this.intAdapter.toJson(writer, value.serverId)
        writer.name("checklist_id")
        this.stringAdapter.toJson(writer, value.checklistId)
        writer.name("checklist_server_id")
        this.intAdapter.toJson(writer, value.checklistServerId)
        writer.name("updated_at")
        this.longAdapter.toJson(writer, value.updatedAt)
        writer.name("synced_at")
        this.doubleAdapter.toJson(writer, value.syncedAt)
        writer.endObject()
    }
    
    /**
     * The capacity of 41 is exactly the text length: 21 characters for the prefix, 19 for
     * PushedChecklistItem and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(41) {
            append("GeneratedJsonAdapter(").append("PushedChecklistItem").append(')')
        }
}
