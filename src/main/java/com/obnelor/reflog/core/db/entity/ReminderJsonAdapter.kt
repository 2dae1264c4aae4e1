/*
 * Converts between a Reminder and a JSON object with snake_case keys, using Moshi adapters for
 * each value type. fromJson reads keys in any order into nullable locals, ignores unknown keys and
 * fails on a missing or explicitly null required value. It also keeps a bit mask of which
 * defaultable properties were absent, and passes it to Reminder's default-argument constructor,
 * which is found by reflection once and then cached. toJson writes all seventeen keys in a fixed
 * order.
 */
package com.obnelor.reflog.core.db.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ReminderJsonAdapter(moshi: Moshi) : JsonAdapter<Reminder>() {
    /**
     * selectName returns the position of a key in this list, so the order here must match the
     * numbered branches in fromJson; moving one name without its branch assigns values to the
     * wrong property.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "server_id", "title", "description", "repeat_mode", "start_timestamp",
        "end_timestamp", "alarm_time", "metadata", "enabled", "created_at", "updated_at",
        "done_note", "is_deleted", "show_timeline", "skip_sync", "synced_at")

    /**
     * One String adapter serves every string property; "id" is only the name Moshi uses in its
     * error messages, as with the other adapters below.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "id")

    /**
     * Nullable Int and Long adapters use the boxed javaObjectType and may return null; the
     * primitive adapters are used only where null is rejected.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType,
            emptySet(), "serverId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "startTimestamp")

    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType,
            emptySet(), "endTimestamp")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "secondsOfDay")

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType,
            emptySet(), "syncedAt")

    @Volatile
    private var constructorRef: Constructor<Reminder>? = null

    /**
     * Fixed label naming the adapter and the type it handles, shown when the adapter is printed.
     */
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Reminder").append(')')
    }

    /**
     * Each required property stays null until its key is read, so absence can be told apart from a
     * value and reported once the object is finished. A repeated key simply overwrites the earlier
     * value.
     */
    override fun fromJson(reader: JsonReader): Reminder {
        var id: String? = null
        var serverId: Int? = null
        var title: String? = null
        var description: String? = null
        var mode: String? = null
        var startTimestamp: Long? = null
        var endTimestamp: Long? = null
        var secondsOfDay: Int? = null
        var metadata: String? = null
        var enabled: Int? = null
        var createdAt: Long? = null
        var updatedAt: Long? = null
        var createNoteWhenDone: Int? = null
        var isDeleted: Int? = null
        // These primitives start at 0 as placeholders; while their mask bit stays set, the
        // constructor replaces the placeholder with its own default.
        var showInTimeline = 0
        var skipSync = 0
        var syncedAt: Double? = null
        reader.beginObject()
        // Starts with every bit set, meaning every parameter uses its default. Reading a
        // defaultable key clears the bit at that parameter's position: server_id clears bit 1, so
        // -1 and 0xfffffffd gives -3.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required key fails here with unexpectedNull, naming
                // both the Kotlin property and the JSON key.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id",
                    "id", reader)
                1 -> {
                    serverId = nullableIntAdapter.fromJson(reader)
                    // serverId may legitimately be null, so the cleared bit, not the value,
                    // records that the key was present.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "title", "title", reader)
                3 -> description = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("description", "description", reader)
                4 -> mode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mode",
                        "repeat_mode", reader)
                5 -> startTimestamp = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("startTimestamp", "start_timestamp",
                            reader)
                // end_timestamp clears no mask bit, so an absent key and an explicit null both
                // pass null to the constructor.
                6 -> endTimestamp = nullableLongAdapter.fromJson(reader)
                7 -> secondsOfDay = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("secondsOfDay", "alarm_time", reader)
                8 -> metadata = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("metadata", "metadata", reader)
                9 -> enabled = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("enabled", "enabled", reader)
                10 -> createdAt = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("createdAt", "created_at", reader)
                11 -> updatedAt = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("updatedAt", "updated_at", reader)
                12 -> createNoteWhenDone = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("createNoteWhenDone", "done_note", reader)
                13 -> isDeleted = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("isDeleted", "is_deleted", reader)
                14 -> {
                    showInTimeline = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("showInTimeline", "show_timeline", reader)
                    // show_timeline is parameter 14 and skip_sync is parameter 15, so their masks
                    // clear bits 14 and 15.
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    skipSync = intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("skipSync", "skip_sync", reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    // synced_at is the last parameter, index 16, so bit 16 is cleared even when
                    // the value read is null.
                    syncedAt = nullableDoubleAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its value keeps the reader aligned on the next
                    // key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reads the volatile field once into a local so the check and the later use see the same
        // reference.
        val localConstructor: Constructor<Reminder>? = this.constructorRef
        return if (localConstructor == null) {
            // The signature lists Reminder's seventeen parameter types, then an Int for the mask
            // and Moshi's marker class, which matches Kotlin's synthetic default-argument
            // constructor; if Reminder's parameter list changes, this list must change too.
            val constructor = Reminder::class.java.getDeclaredConstructor(String::class.java,
                Int::class.javaObjectType, String::class.java, String::class.java,
                String::class.java, Long::class.javaPrimitiveType, Long::class.javaObjectType,
                Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Double::class.javaObjectType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            // Caching avoids repeating the reflective lookup on every decode.
            this.constructorRef = constructor
            constructor
        } else {
            localConstructor
        }.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            serverId,
                title ?: throw Util.missingProperty("title", "title", reader),
                description ?: throw Util.missingProperty("description", "description", reader),
                mode ?: throw Util.missingProperty("mode", "repeat_mode", reader),
                startTimestamp ?: throw Util.missingProperty("startTimestamp", "start_timestamp", reader),
                endTimestamp,
                secondsOfDay ?: throw Util.missingProperty("secondsOfDay", "alarm_time", reader),
                metadata ?: throw Util.missingProperty("metadata", "metadata", reader),
                enabled ?: throw Util.missingProperty("enabled", "enabled", reader),
                createdAt ?: throw Util.missingProperty("createdAt", "created_at", reader),
                updatedAt ?: throw Util.missingProperty("updatedAt", "updated_at", reader),
                createNoteWhenDone ?: throw Util.missingProperty("createNoteWhenDone", "done_note", reader),
                isDeleted ?: throw Util.missingProperty("isDeleted", "is_deleted", reader),
                showInTimeline,
                skipSync,
                syncedAt,
                mask0, /* DefaultConstructorMarker */null
        )
    }

    /**
     * Rejects null instead of writing a JSON null; callers that need nulls must wrap the adapter
     * with nullSafe.
     */
    override fun toJson(writer: JsonWriter, value: Reminder?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as the options list, with the same names fromJson
        // expects, so output from this method can be read back by fromJson.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("server_id")
        nullableIntAdapter.toJson(writer, value.serverId)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("repeat_mode")
        stringAdapter.toJson(writer, value.mode)
        writer.name("start_timestamp")
        longAdapter.toJson(writer, value.startTimestamp)
        writer.name("end_timestamp")
        nullableLongAdapter.toJson(writer, value.endTimestamp)
        writer.name("alarm_time")
        intAdapter.toJson(writer, value.secondsOfDay)
        writer.name("metadata")
        stringAdapter.toJson(writer, value.metadata)
        writer.name("enabled")
        intAdapter.toJson(writer, value.enabled)
        writer.name("created_at")
        longAdapter.toJson(writer, value.createdAt)
        writer.name("updated_at")
        longAdapter.toJson(writer, value.updatedAt)
        writer.name("done_note")
        intAdapter.toJson(writer, value.createNoteWhenDone)
        writer.name("is_deleted")
        intAdapter.toJson(writer, value.isDeleted)
        writer.name("show_timeline")
        intAdapter.toJson(writer, value.showInTimeline)
        writer.name("skip_sync")
        intAdapter.toJson(writer, value.skipSync)
        writer.name("synced_at")
        nullableDoubleAdapter.toJson(writer, value.syncedAt)
        writer.endObject()
    }
}
