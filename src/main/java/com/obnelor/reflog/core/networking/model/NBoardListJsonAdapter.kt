/*
 * Converts NBoardList to and from a JSON object whose snake_case keys are listed in options.
 * Reading stores each key's value in a local variable and records in a bitmask which defaulted
 * properties were present. It then builds the object through a reflected constructor that takes
 * that mask. Writing emits every property in a fixed order. The typed adapters are fetched from
 * Moshi once, when this adapter is built, and both directions use them; the reflected constructor
 * is looked up on the first read and then cached.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class NBoardListJsonAdapter(moshi: Moshi) : JsonAdapter<NBoardList>() {
    /**
     * selectName returns the index of a name in this list, so the order must match the when
     * branches in fromJson: 0 is id and 11 is synced_at.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "server_id", "board_id",
        "title", "color", "sort_order", "board_order", "created_at", "updated_at", "is_deleted",
        "is_archived", "synced_at")

    /**
     * A single non-null String adapter handles id, board_id and title in both directions.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "id")

    /**
     * The boxed Int type lets a JSON null for server_id decode as null rather than failing.
     */
    private val nullableIntAdapter = moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(),
        "serverId")

    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(),
        "color")

    /**
     * The sort_order, is_deleted and is_archived fields all use this primitive Int adapter.
     */
    private val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType, emptySet(),
        "sortOrder")

    private val floatAdapter = moshi.adapter<Float>(Float::class.javaPrimitiveType, emptySet(),
        "boardOrder")

    private val longAdapter = moshi.adapter<Long>(Long::class.javaPrimitiveType, emptySet(),
        "createdAt")

    private val nullableDoubleAdapter = moshi.adapter<Double?>(Double::class.javaObjectType,
        emptySet(), "syncedAt")

    @Volatile
    private var constructorRef: Constructor<NBoardList>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"NBoardList"})"

    /**
     * Throws when a required property is absent or explicitly null. An absent optional property is
     * left to the class's declared default through mask0.
     */
    override fun fromJson(reader: JsonReader): NBoardList {
        // These are placeholders only. The primitive float and int constructor slots cannot accept
        // null, so they need a value, but the constructor ignores it and uses the default while
        // the mask bit stays set.
        var boardOrder: Float? = 0f
        var isArchived: Int? = 0
        // A cleared bit marks a defaulted property that was read from the JSON.
        var mask0 = -1
        // Required properties start as null so that a missing key can be detected after the loop.
        var id: String? = null
        var serverId: Int? = null
        var boardId: String? = null
        var title: String? = null
        var color: String? = null
        var sortOrder: Int? = null
        var createdAt: Long? = null
        var updatedAt: Long? = null
        var isDeleted: Int? = null
        var syncedAt: Double? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id",
                            reader)
                    }
                }
                1 -> {
                    serverId = nullableIntAdapter.fromJson(reader)
                    // Clears bit 1, the position of serverId. Any present key, even one holding a
                    // JSON null, therefore overrides the default and passes null through.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    boardId = stringAdapter.fromJson(reader)
                    if (boardId == null) {
                        throw Util.unexpectedNull("boardId", "board_id",
                            reader)
                    }
                }
                3 -> {
                    title = stringAdapter.fromJson(reader)
                    if (title == null) {
                        throw Util.unexpectedNull("title", "title",
                            reader)
                    }
                }
                4 -> {
                    color = nullableStringAdapter.fromJson(reader)
                    // Clears bit 4, the position of color among the constructor parameters.
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    sortOrder = intAdapter.fromJson(reader)
                    if (sortOrder == null) {
                        throw Util.unexpectedNull("sortOrder", "sort_order",
                            reader)
                    }
                }
                6 -> {
                    boardOrder = floatAdapter.fromJson(reader)
                    if (boardOrder == null) {
                        throw Util.unexpectedNull("boardOrder", "board_order",
                            reader)
                    }
                    // Clears bit 6, the position of boardOrder, so the value read here replaces
                    // the 0f placeholder.
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    createdAt = longAdapter.fromJson(reader)
                    if (createdAt == null) {
                        throw Util.unexpectedNull("createdAt", "created_at",
                            reader)
                    }
                }
                8 -> {
                    updatedAt = longAdapter.fromJson(reader)
                    if (updatedAt == null) {
                        throw Util.unexpectedNull("updatedAt", "updated_at",
                            reader)
                    }
                }
                9 -> {
                    isDeleted = intAdapter.fromJson(reader)
                    if (isDeleted == null) {
                        throw Util.unexpectedNull("isDeleted", "is_deleted",
                            reader)
                    }
                }
                10 -> {
                    isArchived = intAdapter.fromJson(reader)
                    if (isArchived == null) {
                        throw Util.unexpectedNull("isArchived", "is_archived",
                            reader)
                    }
                    // Clears bit 10, the position of isArchived.
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    syncedAt = nullableDoubleAdapter.fromJson(reader)
                    // Clears bit 11, the position of syncedAt, which is the last defaulted
                    // property.
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                -1 -> {
                    // Unknown name, skip.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The parameter types are the twelve properties in declaration order, followed by the Int
        // mask and the marker type. They must match the synthetic defaults constructor of
        // NBoardList exactly, or getDeclaredConstructor throws NoSuchMethodException.
        val localConstructor: Constructor<NBoardList> = this.constructorRef ?: NBoardList::class.java.getDeclaredConstructor(String::class.java, Int::class.javaObjectType, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Float::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Double::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // Worked mask: a JSON object with the seven required keys plus board_order clears only bit
        // 6. Bits 1, 4, 10 and 11 stay set, so serverId, color, isArchived and syncedAt take their
        // defaults while boardOrder uses the value read. The trailing null fills the marker
        // parameter.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            serverId,
            boardId ?: throw Util.missingProperty("boardId", "board_id", reader),
            title ?: throw Util.missingProperty("title", "title", reader),
            color,
            sortOrder ?: throw Util.missingProperty("sortOrder", "sort_order", reader),
            boardOrder,
            createdAt ?: throw Util.missingProperty("createdAt", "created_at", reader),
            updatedAt ?: throw Util.missingProperty("updatedAt", "updated_at", reader),
            isDeleted ?: throw Util.missingProperty("isDeleted", "is_deleted", reader),
            isArchived,
            syncedAt,
            mask0,
            null)
    }

    /**
     * Always writes all twelve keys, in the same order as options. Whether a null entry from the
     * boxed adapters is kept depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: NBoardList?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("server_id")
        nullableIntAdapter.toJson(writer, value_.serverId)
        writer.name("board_id")
        stringAdapter.toJson(writer, value_.boardId)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("color")
        nullableStringAdapter.toJson(writer, value_.color)
        writer.name("sort_order")
        intAdapter.toJson(writer, value_.sortOrder)
        writer.name("board_order")
        floatAdapter.toJson(writer, value_.boardOrder)
        writer.name("created_at")
        longAdapter.toJson(writer, value_.createdAt)
        writer.name("updated_at")
        longAdapter.toJson(writer, value_.updatedAt)
        writer.name("is_deleted")
        intAdapter.toJson(writer, value_.isDeleted)
        writer.name("is_archived")
        intAdapter.toJson(writer, value_.isArchived)
        writer.name("synced_at")
        nullableDoubleAdapter.toJson(writer, value_.syncedAt)
        writer.endObject()
    }
}
