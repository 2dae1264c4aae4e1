/*
 * Converts SingleReminder to and from a JSON object of five keys. fromJson collects each known key
 * into a nullable local, then, after the closing brace, requires id, timestamp, type and
 * created_at and passes relative_time through as read. toJson writes all five keys in a fixed
 * order.
 */
package com.obnelor.reflog.core.db.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * The adapter Moshi looks up for SingleReminder (@JsonClass(generateAdapter = true)); only
 * relative_time may be null or absent.
 */
class SingleReminderJsonAdapter(moshi: Moshi) : JsonAdapter<SingleReminder>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "timestamp", "type", "relative_time", "created_at")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    /**
     * Shared by timestamp and created_at, so both keys follow the same rules for reading a whole
     * number.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "timestamp")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "type")
    /**
     * Same String lookup as stringAdapter, but its result is kept as nullable, so a JSON null is
     * stored instead of rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "relativeTime")

    override fun toString(): String = "GeneratedJsonAdapter(SingleReminder)"

    override fun fromJson(reader: JsonReader): SingleReminder {
        var id: String? = null
        var timestamp: Long? = null
        var type: Int? = null
        var relativeTime: String? = null
        var createdAt: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp", "timestamp", reader)
                2 -> type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                // An absent key and an explicit null both leave relativeTime null, so the result
                // cannot tell the two apart.
                3 -> relativeTime = nullableStringAdapter.fromJson(reader)
                4 -> createdAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt", "created_at", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"id":"r1","timestamp":50,"type":2,"created_at":40} gives relativeTime null and
        // the other four as written; leaving out type instead throws missingProperty for it.
        return SingleReminder(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            relativeTime = relativeTime,
            createdAt = createdAt ?: throw Util.missingProperty("createdAt", "created_at", reader))
    }

    override fun toJson(writer: JsonWriter, value: SingleReminder?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("timestamp")
        longAdapter.toJson(writer, value.timestamp)
        writer.name("type")
        intAdapter.toJson(writer, value.type)
        writer.name("relative_time")
        // A null relativeTime goes through the writer's null handling, so whether relative_time
        // appears in the output follows the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value.relativeTime)
        writer.name("created_at")
        longAdapter.toJson(writer, value.createdAt)
        writer.endObject()
    }
}
