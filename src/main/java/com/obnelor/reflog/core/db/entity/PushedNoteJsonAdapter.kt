/*
 * Reads and writes a PushedNote as a JSON object with five snake_case keys. The constructor
 * fetches one delegate adapter per value type from Moshi. fromJson keys on the option index for
 * each recognised name and stores the decoded value in a nullable local. It constructs the note
 * once the object is closed and all five locals are set. toJson emits the five keys in declaration
 * order, with is_deleted last.
 */
package com.obnelor.reflog.core.db.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util.missingProperty
import com.squareup.moshi.`internal`.Util.unexpectedNull

class PushedNoteJsonAdapter(moshi: Moshi) : JsonAdapter<PushedNote>()
{
    private val options: JsonReader.Options
    
    private val stringAdapter: JsonAdapter<String>
    
    private val intAdapter: JsonAdapter<Int>
    
    private val longAdapter: JsonAdapter<Long>
    
    private val doubleAdapter: JsonAdapter<Double>
    
    init {
        // is_deleted is index 4, which the when in fromJson relies on. Adding a key anywhere but
        // at the end shifts the indexes of the keys after it.
        this.options = JsonReader.Options.of("id", "server_id", "updated_at", "synced_at",
            "is_deleted")
        this.stringAdapter = moshi.adapter<String>(kotlin.String::class.java, emptySet(),
            "id")
        // No separate adapter exists for is_deleted, so this Int adapter decodes both server_id
        // and is_deleted.
        this.intAdapter = moshi.adapter<Int>(kotlin.Int::class.java, emptySet(),
            "serverId")
        this.longAdapter = moshi.adapter<Long>(kotlin.Long::class.java, emptySet(),
            "updatedAt")
        this.doubleAdapter = moshi.adapter<Double>(kotlin.Double::class.java, emptySet(),
            "syncedAt")
    }
    
    override fun fromJson(reader: JsonReader): PushedNote {
        reader.beginObject()
        var id: String? = null
        var serverId: Int? = null
        var updatedAt: Long? = null
        var syncedAt: Double? = null
        var deleted: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> id = this.stringAdapter.fromJson(reader) ?: throw
                    unexpectedNull("id", "id", reader)
                1 -> serverId = this.intAdapter.fromJson(reader) ?: throw
                    unexpectedNull("serverId", "server_id", reader)
                2 -> updatedAt = this.longAdapter.fromJson(reader) ?: throw
                    unexpectedNull("updatedAt", "updated_at", reader)
                3 -> syncedAt = this.doubleAdapter.fromJson(reader) ?: throw
                    unexpectedNull("syncedAt", "synced_at", reader)
                // Because is_deleted is read through the Int adapter, a JSON true or false fails
                // here instead of being converted to 1 or 0.
                4 -> deleted = this.intAdapter.fromJson(reader) ?: throw
                    unexpectedNull("deleted", "is_deleted", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unmatched names stay unread after selectName, so both the name and its whole
                    // value must be skipped before the next hasNext.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each property is checked in argument order, so an object lacking both updated_at and
        // is_deleted reports updated_at first.
        return PushedNote(
            id = id ?: throw missingProperty("id", "id", reader),
            serverId = serverId ?: throw missingProperty("serverId", "server_id", reader),
            updatedAt = updatedAt ?: throw missingProperty("updatedAt", "updated_at", reader),
            syncedAt = syncedAt ?: throw missingProperty("syncedAt", "synced_at", reader),
            deleted = deleted ?: throw missingProperty("deleted", "is_deleted", reader)
        )
    }
    
    override fun toJson(writer: JsonWriter, value: PushedNote?) {
        // A null here fails with NullPointerException, and nullSafe() is the way to write nullable
        // notes.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        this.stringAdapter.toJson(writer, value.id)
        writer.name("server_id")
        this.intAdapter.toJson(writer, value.serverId)
        writer.name("updated_at")
        this.longAdapter.toJson(writer, value.updatedAt)
        writer.name("synced_at")
        this.doubleAdapter.toJson(writer, value.syncedAt)
        // deleted goes out as a plain number through the same Int adapter, matching what fromJson
        // expects on the way back in.
        writer.name("is_deleted")
        this.intAdapter.toJson(writer, value.deleted)
        writer.endObject()
    }
    
    /**
     * Gives the same text as the checklist adapters build, here as a fixed literal.
     */
    override fun toString(): String = "GeneratedJsonAdapter(PushedNote)"
}
