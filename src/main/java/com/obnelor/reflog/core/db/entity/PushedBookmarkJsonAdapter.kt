/*
 * Converts between PushedBookmark and the server's JSON object for one pushed bookmark. The type
 * adapters are fetched from the Moshi instance once in init and reused by every call. fromJson
 * reads the names in whatever order they arrive, holds each value in a nullable local, and builds
 * the object only after the closing brace, once all four fields are present. toJson writes the
 * same four names in a fixed order.
 */
package com.obnelor.reflog.core.db.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util.missingProperty
import com.squareup.moshi.`internal`.Util.unexpectedNull

/**
 * Reads and writes PushedBookmark as a JSON object of four required, non-null fields.
 */
class PushedBookmarkJsonAdapter(moshi: Moshi) : JsonAdapter<PushedBookmark>()
{
    /**
     * selectName returns a name's position in this set, so 0 to 3 here must match the cases in
     * fromJson.
     */
    private val options: JsonReader.Options
    
    private val stringAdapter: JsonAdapter<String>
    
    private val intAdapter: JsonAdapter<Int>
    
    private val longAdapter: JsonAdapter<Long>
    
    private val doubleAdapter: JsonAdapter<Double>
    
    init {
        this.options = JsonReader.Options.of("id", "server_id", "updated_at", "synced_at")
        this.stringAdapter = moshi.adapter<String>(kotlin.String::class.java, emptySet(),
            "id")
        this.intAdapter = moshi.adapter<Int>(kotlin.Int::class.java, emptySet(),
            "serverId")
        this.longAdapter = moshi.adapter<Long>(kotlin.Long::class.java, emptySet(),
            "updatedAt")
        this.doubleAdapter = moshi.adapter<Double>(kotlin.Double::class.java, emptySet(),
            "syncedAt")
    }
    
    override fun fromJson(reader: JsonReader): PushedBookmark {
        reader.beginObject()
        var id: String? = null
        var serverId: Int? = null
        var updatedAt: Long? = null
        var syncedAt: Double? = null
        // If a name appears twice, the later value replaces the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                // An explicit JSON null fails at once and names both the Kotlin property and the
                // JSON key.
                0 -> id = this.stringAdapter.fromJson(reader) ?: throw
                    unexpectedNull("id", "id", reader)
                1 -> serverId = this.intAdapter.fromJson(reader) ?: throw
                    unexpectedNull("serverId", "server_id", reader)
                2 -> updatedAt = this.longAdapter.fromJson(reader) ?: throw
                    unexpectedNull("updatedAt", "updated_at", reader)
                3 -> syncedAt = this.doubleAdapter.fromJson(reader) ?: throw
                    unexpectedNull("syncedAt", "synced_at", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName alone would leave the reader on the unknown value, so the next
                    // selectName would fail.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that is absent throws missingProperty, checked in field order;
        // {"id":"a","server_id":3} fails on updatedAt.
        return PushedBookmark(
            id = id ?: throw missingProperty("id", "id", reader),
            serverId = serverId ?: throw missingProperty("serverId", "server_id", reader),
            updatedAt = updatedAt ?: throw missingProperty("updatedAt", "updated_at", reader),
            syncedAt = syncedAt ?: throw missingProperty("syncedAt", "synced_at", reader)
        )
    }
    
    override fun toJson(writer: JsonWriter, value: PushedBookmark?) {
        if (value == null) {
            // Writing null is refused; a nullSafe wrapper handles it.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is non-null, so all four names are always written.
        writer.beginObject()
        writer.name("id")
        this.stringAdapter.toJson(writer, value.id)
        writer.name("server_id")
        this.intAdapter.toJson(writer, value.serverId)
        writer.name("updated_at")
        this.longAdapter.toJson(writer, value.updatedAt)
        writer.name("synced_at")
        this.doubleAdapter.toJson(writer, value.syncedAt)
        writer.endObject()
    }
    
    /**
     * 37 is 21 for "GeneratedJsonAdapter(" plus 15 for "PushedBookmark" plus 1 for ')'.
     */
    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("PushedBookmark").append(')')
        }
}
