/*
 * Converts PolledId to and from a JSON object whose three keys are all required. fromJson takes
 * the keys in any order and skips unknown ones. A null value throws as soon as it is read, and a
 * missing key throws after endObject. toJson writes the keys in declaration order.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused", "NullableBooleanElvis", "DEPRECATION")
class PolledIdJsonAdapter(moshi: Moshi) : JsonAdapter<PolledId>() {
    private val options: JsonReader.Options = JsonReader.Options.of("server_id", "synced_at",
            "is_deleted")

    /**
     * One Int adapter serves both server_id and is_deleted, since both properties are Int.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "serverId")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter<Double>(Double::class.java, emptySet(), "syncedAt")

    override fun fromJson(reader: JsonReader): PolledId {
        var serverId: Int? = null
        var syncedAt: Double? = null
        var deleted: Int? = null
        reader.beginObject()
        loop@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> serverId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("serverId", "server_id", reader)
                // synced_at is read as a Double, so 12.5 keeps its fraction and an integer literal
                // such as 12 becomes 12.0.
                1 -> syncedAt = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("syncedAt", "synced_at", reader)
                // is_deleted must be a JSON number that fits an Int. A JSON boolean here fails in
                // the Int adapter.
                2 -> deleted = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deleted", "is_deleted", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are checked in property order, so if several are absent the error names
        // serverId first.
        return PolledId(
                serverId = serverId ?: throw Util.missingProperty("serverId", "server_id", reader),
                syncedAt = syncedAt ?: throw Util.missingProperty("syncedAt", "synced_at", reader),
                deleted = deleted ?: throw Util.missingProperty("deleted", "is_deleted", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: PolledId?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("server_id")
        intAdapter.toJson(writer, value.serverId)
        writer.name("synced_at")
        doubleAdapter.toJson(writer, value.syncedAt)
        writer.name("is_deleted")
        intAdapter.toJson(writer, value.deleted)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"PolledId"})"
    }
}
