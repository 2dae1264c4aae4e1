/*
 * Converts between PushedBoardList and a JSON object one key at a time. fromJson matches each name
 * against a fixed option table, keeps the last value read in a nullable local and checks for gaps
 * only after the object closes. toJson writes the same four keys in the same order on every call.
 * The value adapters are fetched from the Moshi instance once, at construction, and reused.
 */
package com.obnelor.reflog.core.db.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util.missingProperty
import com.squareup.moshi.`internal`.Util.unexpectedNull

/**
 * Reads and writes PushedBoardList, as Moshi's generated adapter would. All four keys are required
 * and none may be JSON null.
 */
class PushedBoardListJsonAdapter(moshi: Moshi) : JsonAdapter<PushedBoardList>() {

    /**
     * selectName returns the index of a name in this list, 0 to 3, so the order here must match
     * the branches of the when in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "server_id", "updated_at", "synced_at")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "serverId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "updatedAt")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "syncedAt")

    override fun fromJson(reader: JsonReader): PushedBoardList {
        var id: String? = null
        var serverId: Int? = null
        var updatedAt: Long? = null
        var syncedAt: Double? = null
        reader.beginObject()
        // A key that appears twice is read twice and the later value wins: "id":"a" followed by
        // "id":"b" leaves id as b.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw unexpectedNull("id", "id", reader)
                1 -> serverId = intAdapter.fromJson(reader) ?: throw unexpectedNull("serverId", "server_id", reader)
                // updated_at is read through the Long adapter and synced_at through the Double
                // one, so only synced_at can keep a fraction.
                2 -> updatedAt = longAdapter.fromJson(reader) ?: throw unexpectedNull("updatedAt", "updated_at", reader)
                3 -> syncedAt = doubleAdapter.fromJson(reader) ?: throw unexpectedNull("syncedAt", "synced_at", reader)
                -1 -> {
                    // On -1 the name is still unread, so skipName consumes it and skipValue drops
                    // its value, however deeply nested.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key never seen leaves its local null, and missingProperty reports it by both the
        // property name and the JSON name.
        return PushedBoardList(
            id = id ?: throw missingProperty("id", "id", reader),
            serverId = serverId ?: throw missingProperty("serverId", "server_id", reader),
            updatedAt = updatedAt ?: throw missingProperty("updatedAt", "updated_at", reader),
            syncedAt = syncedAt ?: throw missingProperty("syncedAt", "synced_at", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: PushedBoardList?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Example: id L1, serverId 7, updatedAt 100 and syncedAt 12.5 come out as
        // {"id":"L1","server_id":7,"updated_at":100,"synced_at":12.5}.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("server_id")
        intAdapter.toJson(writer, value.serverId)
        writer.name("updated_at")
        longAdapter.toJson(writer, value.updatedAt)
        writer.name("synced_at")
        doubleAdapter.toJson(writer, value.syncedAt)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PushedBoardList)"
}
