/*
 * Converts Checklist objects to and from JSON. Reading collects each key into a nullable local and
 * records present defaulted fields in a bitmask. It then calls Checklist's synthetic defaults
 * constructor, which is looked up once and cached. Writing outputs all seven keys in declaration
 * order.
 */
package com.obnelor.reflog.core.db.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Each field adapter is resolved from the supplied Moshi when this adapter is constructed.
 */
class ChecklistJsonAdapter(moshi: Moshi) : JsonAdapter<Checklist>() {
    /**
     * The position of each name is the index that selectName returns, and the when branches below
     * depend on it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "server_id", "title", "created_at", "updated_at", "synced_at", "deleted")

    /**
     * Serves both id and title.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "id")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "serverId")

    /**
     * Serves both created_at and updated_at.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "createdAt")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "syncedAt")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "deleted")

    /**
     * Volatile, so a constructor cached by one thread is visible to the others.
     */
    @Volatile
    private var constructorRef: Constructor<Checklist>? = null

    override fun toString(): String = StringBuilder(31).append("GeneratedJsonAdapter(").append("Checklist").append(')').toString()

    /**
     * Unknown keys are ignored. A later duplicate key replaces the earlier value.
     */
    override fun fromJson(reader: JsonReader): Checklist {
        // Each cleared bit marks a defaulted parameter that was present in the JSON.
        var mask0 = -1
        var id: String? = null
        var serverId: Int? = null
        var title: String? = null
        var createdAt: Long? = null
        var updatedAt: Long? = null
        var syncedAt: Double? = null
        var deleted: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present-but-null id is an error; only serverId and syncedAt accept JSON null.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                        "id", reader)
                1 -> {
                    serverId = nullableIntAdapter.fromJson(reader)
                    // Clears bit 1, because serverId is parameter 1. The constructor then uses the
                    // parsed value, null included, instead of its default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                        "title", reader)
                3 -> createdAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt",
                        "created_at", reader)
                4 -> updatedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updatedAt",
                        "updated_at", reader)
                5 -> {
                    syncedAt = nullableDoubleAdapter.fromJson(reader)
                    // Clears bit 5, for syncedAt at parameter 5. With both keys present the mask
                    // is 0xffffffdd; with neither it stays -1, so both defaults apply.
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> deleted = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deleted",
                        "deleted", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName and skipValue together consume an unmatched key and its value,
                    // however deeply nested.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The seven property types in order, followed by the mask Int and the marker type. They
        // must match Checklist's constructor exactly, or the lookup throws.
        val localConstructor: Constructor<Checklist> = this.constructorRef
            ?: Checklist::class.java.getDeclaredConstructor(String::class.java,
                Int::class.javaObjectType, String::class.java, Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType, Double::class.javaObjectType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Each required field throws missingProperty if its key never appeared. The final null
        // fills the marker slot.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            serverId,
            title ?: throw Util.missingProperty("title", "title", reader),
            createdAt ?: throw Util.missingProperty("createdAt", "created_at", reader),
            updatedAt ?: throw Util.missingProperty("updatedAt", "updated_at", reader),
            syncedAt,
            deleted ?: throw Util.missingProperty("deleted", "deleted", reader),
            mask0,
            null
        )
    }

    /**
     * The keys mirror the options list, so output can be read back by fromJson.
     */
    override fun toJson(writer: JsonWriter, value: Checklist?) {
        // A null value is rejected here; nullSafe() is the way to allow nulls.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("server_id")
        nullableIntAdapter.toJson(writer, value.serverId)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("created_at")
        longAdapter.toJson(writer, value.createdAt)
        writer.name("updated_at")
        longAdapter.toJson(writer, value.updatedAt)
        writer.name("synced_at")
        nullableDoubleAdapter.toJson(writer, value.syncedAt)
        writer.name("deleted")
        intAdapter.toJson(writer, value.deleted)
        writer.endObject()
    }
}
