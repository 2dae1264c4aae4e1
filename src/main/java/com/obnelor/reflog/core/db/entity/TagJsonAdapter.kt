/*
 * Builds a Tag from a JSON object of up to eleven keys and writes one back. fromJson gathers
 * values into nullable locals and constructs the Tag after the closing brace, with the required
 * fields checked. It then copies in id and is_deleted only when they were read, so absent ones
 * keep the constructor defaults. toJson emits every key in the order of the option table.
 */
package com.obnelor.reflog.core.db.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Reads and writes Tag. id, server_id, is_deleted and synced_at may be absent and then take
 * Tag's defaults; every other key is required.
 */
class TagJsonAdapter(moshi: Moshi) : JsonAdapter<Tag>() {

    /**
     * selectName returns indexes 0 to 10 in this order, and they must stay aligned with the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "server_id", "ws_id",
        "name", "description", "color", "created_at", "updated_at", "sync_version", "is_deleted",
        "synced_at")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "color")

    /**
     * Built for the primitive int type and shared by sync_version and is_deleted; a JSON null for
     * either ends in an exception rather than a default.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "syncVersion")

    /**
     * Boxed Integer lookup, so a JSON null for server_id is accepted and kept as null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "serverId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!, emptySet(), "createdAt")

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(), "syncedAt")

    override fun toString(): String = "GeneratedJsonAdapter(Tag)"

    override fun fromJson(reader: JsonReader): Tag {
        var id: String? = null
        var serverId: Int? = null
        var wsId: String? = null
        var name: String? = null
        var description: String? = null
        var color: String? = null
        var createdAt: Long? = null
        var updatedAt: Long? = null
        var syncVersion: Int? = null
        var isDeleted: Int? = null
        var syncedAt: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // id may be left out but not sent as null: a JSON null here throws, while a
                // missing id falls back to the default.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                // server_id takes a JSON null without complaint, and so do color and synced_at;
                // all three also become null when absent, because no missingProperty check follows
                // for them.
                1 -> serverId = nullableIntAdapter.fromJson(reader)
                2 -> wsId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("wsId", "ws_id", reader)
                3 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                4 -> description = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("description", "description", reader)
                5 -> color = nullableStringAdapter.fromJson(reader)
                6 -> createdAt = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("createdAt", "created_at", reader)
                7 -> updatedAt = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("updatedAt", "updated_at", reader)
                8 -> syncVersion = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("syncVersion", "sync_version", reader)
                9 -> isDeleted = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("isDeleted", "is_deleted", reader)
                10 -> syncedAt = nullableDoubleAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // id and isDeleted are left out here so the constructor fills in its defaults; serverId
        // and syncedAt are passed as read, null when absent.
        val tag = Tag(
            wsId = wsId ?: throw Util.missingProperty("wsId", "ws_id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            description = description ?: throw Util.missingProperty("description", "description", reader),
            color = color,
            createdAt = createdAt ?: throw Util.missingProperty("createdAt", "created_at", reader),
            updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updated_at", reader),
            syncVersion = syncVersion ?: throw Util.missingProperty("syncVersion", "sync_version", reader),
            serverId = serverId,
            syncedAt = syncedAt
        )
        // Example: with no is_deleted key the copy keeps isDeleted 0 from the constructor, while
        // "is_deleted":1 makes it 1; id follows the same rule.
        return tag.copy(id = id ?: tag.id, isDeleted = isDeleted ?: tag.isDeleted)
    }

    override fun toJson(writer: JsonWriter, value: Tag?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        // id is written even while it holds the default, so a Tag that is written and read back
        // keeps the same id.
        stringAdapter.toJson(writer, value.id)
        writer.name("server_id")
        // server_id, color and synced_at may be null here; how the writer treats a null value
        // decides whether those keys appear in the output.
        nullableIntAdapter.toJson(writer, value.serverId)
        writer.name("ws_id")
        stringAdapter.toJson(writer, value.wsId)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("color")
        nullableStringAdapter.toJson(writer, value.color)
        writer.name("created_at")
        longAdapter.toJson(writer, value.createdAt)
        writer.name("updated_at")
        longAdapter.toJson(writer, value.updatedAt)
        writer.name("sync_version")
        intAdapter.toJson(writer, value.syncVersion)
        writer.name("is_deleted")
        intAdapter.toJson(writer, value.isDeleted)
        writer.name("synced_at")
        nullableDoubleAdapter.toJson(writer, value.syncedAt)
        writer.endObject()
    }
}
