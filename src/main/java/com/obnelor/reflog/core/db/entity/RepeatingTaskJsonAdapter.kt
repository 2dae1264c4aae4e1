/*
 * Converts a RepeatingTask to and from a JSON object whose keys are snake_case. fromJson reads the
 * keys in any order into nullable locals and builds the task only after the closing brace,
 * throwing if a required key is missing or holds null. toJson writes all sixteen keys in one fixed
 * order. Each value is handled by one of six per-type adapters that the constructor obtains once
 * from the given Moshi instance.
 */
package com.obnelor.reflog.core.db.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RepeatingTaskJsonAdapter(moshi: Moshi) : JsonAdapter<RepeatingTask>() {
    /**
     * selectName returns a key's position in this list, or -1 for an unknown key, and fromJson's
     * branches are numbered by that position, so reordering or inserting a name here changes which
     * local receives each value.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "server_id",
        "title",
        "description",
        "repeat_mode",
        "start_timestamp",
        "end_timestamp",
        "time",
        "metadata",
        "priority",
        "enabled",
        "last_created",
        "created_at",
        "updated_at",
        "synced_at",
        "is_deleted")

    /**
     * One string adapter serves id, title, description, repeat_mode and metadata.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    /**
     * The boxed Int type lets server_id hold a JSON null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "serverId")

    /**
     * Used for the three required timestamps: start_timestamp, created_at and updated_at.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "startTimestamp")

    /**
     * Shared by end_timestamp and last_created, the two timestamps that may be null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "endTimestamp")

    /**
     * Reads time, priority, enabled and is_deleted; enabled and is_deleted are integers in the
     * JSON, not booleans.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "secondsOfDay")

    /**
     * synced_at is the only Double field; the other timestamps are Long.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType,
        emptySet(), "syncedAt")

    override fun toString() = "GeneratedJsonAdapter(RepeatingTask)"

    /**
     * Null locals after the loop mean a key never appeared, which decides between a
     * missing-property error for required fields and a plain null for optional ones.
     */
    override fun fromJson(reader: JsonReader): RepeatingTask? {
        var id: String? = null
        var serverId: Int? = null
        var title: String? = null
        var desc: String? = null
        var mode: String? = null
        var startTimestamp: Long? = null
        var endTimestamp: Long? = null
        var secondsOfDay: Int? = null
        var metadata: String? = null
        var priority: Int? = null
        var enabled: Int? = null
        var lastCreated: Long? = null
        var createdAt: Long? = null
        var updatedAt: Long? = null
        var syncedAt: Double? = null
        var isDeleted: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                // An explicit null on a required key fails here with unexpectedNull, while an
                // absent key fails later with missingProperty.
                0 -> id = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)

                // A null value and an absent server_id both leave serverId null.
                1 -> serverId = nullableIntAdapter.fromJson(reader)

                2 -> title = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("title", "title", reader)

                3 -> desc = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("description", "description", reader)

                // The JSON key repeat_mode fills the mode property, and the error names both.
                4 -> mode = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("mode", "repeat_mode", reader)

                5 -> startTimestamp = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("startTimestamp", "start_timestamp", reader)

                6 -> endTimestamp = nullableLongAdapter.fromJson(reader)

                // The JSON key time fills secondsOfDay.
                7 -> secondsOfDay = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("secondsOfDay", "time", reader)

                8 -> metadata = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("metadata", "metadata", reader)

                9 -> priority = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("priority", "priority", reader)

                10 -> enabled = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("enabled", "enabled", reader)

                11 -> lastCreated = nullableLongAdapter.fromJson(reader)

                12 -> createdAt = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("createdAt", "created_at", reader)

                13 -> updatedAt = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("updatedAt", "updated_at", reader)

                14 -> syncedAt = nullableDoubleAdapter.fromJson(reader)

                15 -> isDeleted = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("isDeleted", "is_deleted", reader)

                -1 -> {
                    // Skipping both the name and the value moves the reader to the next pair, so
                    // an unknown pair such as "color": "red" is ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every required field is checked here; for example, an object lacking only "priority"
        // throws missingProperty for priority, while lacking "end_timestamp" just gives a null
        // endTimestamp.
        return RepeatingTask(id = id ?: throw Util.missingProperty("id", "id", reader),
                serverId = serverId,
                title = title ?: throw Util.missingProperty("title", "title", reader),
                description = desc ?: throw Util.missingProperty("description", "description",
                        reader),
                mode = mode ?: throw Util.missingProperty("mode", "repeat_mode", reader),
                startTimestamp = startTimestamp ?: throw Util.missingProperty("startTimestamp",
                        "start_timestamp", reader),
                endTimestamp = endTimestamp,
                secondsOfDay = secondsOfDay ?: throw Util.missingProperty("secondsOfDay", "time",
                        reader),
                metadata = metadata ?: throw Util.missingProperty("metadata", "metadata", reader),
                priority = priority ?: throw Util.missingProperty("priority", "priority", reader),
                enabled = enabled ?: throw Util.missingProperty("enabled", "enabled", reader),
                lastCreated = lastCreated,
                createdAt = createdAt ?: throw Util.missingProperty("createdAt", "created_at",
                        reader),
                updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updated_at",
                        reader),
                syncedAt = syncedAt,
                isDeleted = isDeleted ?: throw Util.missingProperty("isDeleted", "is_deleted",
                        reader)
        )
    }


    /**
     * A null task is rejected instead of being written as JSON null; wrapping the adapter with
     * nullSafe() handles null before it gets here.
     */
    override fun toJson(writer: JsonWriter, obj: RepeatingTask?) {
        if (obj == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        
        // Keys are written in the same order as the options list, and each one matches the key
        // fromJson reads, so a written task reads back into an equal task.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, obj.id)
        
        writer.name("server_id")
        nullableIntAdapter.toJson(writer, obj.serverId)

        writer.name("title")
        stringAdapter.toJson(writer, obj.title)
        
        writer.name("description")
        stringAdapter.toJson(writer, obj.description)
        
        writer.name("repeat_mode")
        stringAdapter.toJson(writer, obj.mode)
        
        writer.name("start_timestamp")
        longAdapter.toJson(writer, obj.startTimestamp)
        
        // Whether a null end_timestamp appears as null or is dropped depends on the writer's
        // serializeNulls setting.
        writer.name("end_timestamp")
        nullableLongAdapter.toJson(writer, obj.endTimestamp)
        
        // secondsOfDay is written under time, the key fromJson reads at index 7.
        writer.name("time")
        intAdapter.toJson(writer, obj.secondsOfDay)
        
        writer.name("metadata")
        stringAdapter.toJson(writer, obj.metadata)
        
        writer.name("priority")
        intAdapter.toJson(writer, obj.priority)
        
        writer.name("enabled")
        intAdapter.toJson(writer, obj.enabled)
        
        writer.name("last_created")
        nullableLongAdapter.toJson(writer, obj.lastCreated)
        
        writer.name("created_at")
        longAdapter.toJson(writer, obj.createdAt)

        writer.name("updated_at")
        longAdapter.toJson(writer, obj.updatedAt)
        
        writer.name("synced_at")
        nullableDoubleAdapter.toJson(writer, obj.syncedAt)
        
        writer.name("is_deleted")
        intAdapter.toJson(writer, obj.isDeleted)
        writer.endObject()
    }
    
}
