/*
 * Reads and writes UserReminderModel objects as JSON, handing each field to a Moshi adapter that
 * is built once in the constructor. Decoding walks the object's keys, matches each one by index
 * against options, keeps the value in a local and then builds the model. The reminder and
 * synced_at keys must be present and non-null, while tags, sync_id and schema_version are
 * optional. Encoding writes the five keys in a fixed order.
 */
package com.obnelor.reflog.features.settings.backup.entity

import com.obnelor.reflog.core.db.entity.Reminder
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UserReminderModelJsonAdapter(
        moshi: Moshi
) : JsonAdapter<UserReminderModel>() {

    /**
     * The position of each key here is the index that selectName returns and that fromJson's when
     * branches test, so reordering the keys means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("reminder", "tags",
            "sync_id", "synced_at", "schema_version")

    private val reminderAdapter: JsonAdapter<Reminder> = moshi.adapter<Reminder>(Reminder::class.java,
            emptySet(), "reminder")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(), "tags")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "syncId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java,
            emptySet(), "syncedAt")

    /**
     * javaObjectType asks for the boxed Integer adapter, so a JSON null for schema_version decodes
     * to null instead of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType,
            emptySet(), "schemaVersion")

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("UserReminderModel").append(')')
    }

    /**
     * The locals start as null, so a key that never appears can be told apart from one that was
     * read.
     */
    override fun fromJson(reader: JsonReader): UserReminderModel {
        var reminder: Reminder? = null
        var tags: List<String>? = null
        var syncId: String? = null
        var syncedAt: Long? = null
        var schemaVersion: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null reminder fails at once, while a missing reminder key is only
                // reported after the whole object has been read.
                0 -> reminder = reminderAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("reminder", "reminder", reader)
                1 -> tags = nullableListOfStringAdapter.fromJson(reader)
                2 -> syncId = nullableStringAdapter.fromJson(reader)
                // For example, "synced_at": null throws here, while an object without synced_at
                // throws later when the model is built.
                3 -> syncedAt = longAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("syncedAt", "synced_at", reader)
                4 -> schemaVersion = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // A result of -1 means the key is not in options, so both the name and its
                    // value are skipped to leave the reader on the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If a key repeats, the last value read wins, because each branch overwrites its local.
        return UserReminderModel(
                reminder = reminder ?: throw Util.missingProperty("reminder", "reminder", reader),
                tags = tags,
                syncId = syncId,
                syncedAt = syncedAt ?: throw Util.missingProperty("syncedAt", "synced_at", reader),
                schemaVersion = schemaVersion
        )
    }

    override fun toJson(writer: JsonWriter, value: UserReminderModel?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Properties are written under the snake_case names from options, in the same order.
        writer.beginObject()
        writer.name("reminder")
        reminderAdapter.toJson(writer, value.reminder)
        writer.name("tags")
        nullableListOfStringAdapter.toJson(writer, value.tags)
        writer.name("sync_id")
        nullableStringAdapter.toJson(writer, value.syncId)
        writer.name("synced_at")
        longAdapter.toJson(writer, value.syncedAt)
        writer.name("schema_version")
        nullableIntAdapter.toJson(writer, value.schemaVersion)
        writer.endObject()
    }
}
