/*
 * Converts ChecklistItem objects to and from JSON objects with snake_case keys. Reading fills one
 * nullable local per key and tracks which defaulted fields were present in a bitmask. It then
 * builds the object through the class's synthetic defaults constructor, whose lookup is cached
 * after the first read. Writing emits all eleven keys in a fixed order.
 */
package com.obnelor.reflog.core.db.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi builds one instance per Moshi; it holds no per-call state apart from the cached
 * constructor.
 */
class ChecklistItemJsonAdapter(moshi: Moshi) : JsonAdapter<ChecklistItem>() {
    /**
     * The index of each name here is the branch number in fromJson's when, so the order must match
     * those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "server_id", "checklist_id", "title", "status", "created_at", "updated_at",
        "completed_at", "list_order", "deleted", "synced_at")

    /**
     * Shared by id, checklist_id and title, all of which are non-null strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "id")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "serverId")

    /**
     * Shared by status, list_order and deleted; a JSON null for any of them is rejected.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "status")

    /**
     * Shared by created_at and updated_at.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "createdAt")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "completedAt")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "syncedAt")

    /**
     * Filled lazily on the first fromJson. Two threads racing on it only repeat the same
     * reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<ChecklistItem>? = null

    override fun toString(): String = StringBuilder(35).append("GeneratedJsonAdapter(").append("ChecklistItem").append(')').toString()

    /**
     * Keys may arrive in any order, and unknown keys are skipped. Repeated keys overwrite earlier
     * values. Required keys that are absent are reported only after the whole object has been
     * read.
     */
    override fun fromJson(reader: JsonReader): ChecklistItem {
        // Each cleared bit marks a defaulted parameter that was present in the JSON.
        var mask0 = -1
        var id: String? = null
        var serverId: Int? = null
        var checklistId: String? = null
        var title: String? = null
        var status: Int? = null
        var createdAt: Long? = null
        var updatedAt: Long? = null
        var completedAt: Long? = null
        var order: Int? = null
        var deleted: Int? = null
        var syncedAt: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails at once; a missing key fails later, in the
                // newInstance arguments.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                        "id", reader)
                // Clears bit 1, the position of serverId. Its constructor default is then skipped,
                // even when the JSON value is null.
                1 -> {
                    serverId = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> checklistId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("listId",
                        "checklist_id", reader)
                3 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                        "title", reader)
                4 -> status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                        "status", reader)
                5 -> createdAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt",
                        "created_at", reader)
                6 -> updatedAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updatedAt",
                        "updated_at", reader)
                // No mask bit is cleared here, so a missing completed_at reaches the constructor
                // as a plain null.
                7 -> completedAt = nullableLongAdapter.fromJson(reader)
                8 -> order = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("order",
                        "list_order", reader)
                9 -> deleted = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deleted",
                        "deleted", reader)
                // Clears bit 10, the position of syncedAt. With both serverId and syncedAt
                // present, mask0 becomes 0xfffffbfd.
                10 -> {
                    syncedAt = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The parameter types are the eleven properties in declaration order, then the mask Int
        // and the marker. Any change to ChecklistItem's constructor must be mirrored here.
        val localConstructor: Constructor<ChecklistItem> = this.constructorRef
            ?: ChecklistItem::class.java.getDeclaredConstructor(String::class.java,
                Int::class.javaObjectType, String::class.java, String::class.java,
                Int::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                Long::class.javaPrimitiveType, Long::class.javaObjectType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Double::class.javaObjectType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The argument order follows the constructor, not the JSON key order. The trailing null
        // fills the marker parameter.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            serverId,
            checklistId ?: throw Util.missingProperty("listId", "checklist_id", reader),
            title ?: throw Util.missingProperty("title", "title", reader),
            status ?: throw Util.missingProperty("status", "status", reader),
            createdAt ?: throw Util.missingProperty("createdAt", "created_at", reader),
            updatedAt ?: throw Util.missingProperty("updatedAt", "updated_at", reader),
            completedAt,
            order ?: throw Util.missingProperty("order", "list_order", reader),
            deleted ?: throw Util.missingProperty("deleted", "deleted", reader),
            syncedAt,
            mask0,
            null
        )
    }

    /**
     * JSON key names differ from property names for listId (checklist_id) and order (list_order).
     */
    override fun toJson(writer: JsonWriter, value: ChecklistItem?) {
        // Nullable values must go through nullSafe(), which handles null before it reaches this
        // adapter.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("server_id")
        nullableIntAdapter.toJson(writer, value.serverId)
        writer.name("checklist_id")
        stringAdapter.toJson(writer, value.listId)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("status")
        intAdapter.toJson(writer, value.status)
        writer.name("created_at")
        longAdapter.toJson(writer, value.createdAt)
        writer.name("updated_at")
        longAdapter.toJson(writer, value.updatedAt)
        writer.name("completed_at")
        nullableLongAdapter.toJson(writer, value.completedAt)
        writer.name("list_order")
        intAdapter.toJson(writer, value.order)
        writer.name("deleted")
        intAdapter.toJson(writer, value.deleted)
        writer.name("synced_at")
        nullableDoubleAdapter.toJson(writer, value.syncedAt)
        writer.endObject()
    }
}
