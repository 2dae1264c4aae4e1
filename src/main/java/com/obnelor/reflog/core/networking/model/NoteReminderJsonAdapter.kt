/*
 * Converts NoteReminder to and from a JSON object. fromJson reads keys in any order into nullable
 * locals and builds the object after endObject. An explicit null for id or timestamp fails at
 * once, while a missing one fails only after the whole object is consumed. toJson writes the four
 * keys in a fixed order.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused", "NullableBooleanElvis", "DEPRECATION")
class NoteReminderJsonAdapter(moshi: Moshi) : JsonAdapter<NoteReminder>() {
    /**
     * The index order here must match the when branches in fromJson: 0 id, 1 local_id, 2
     * timestamp, 3 rel_time.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "local_id", "timestamp",
            "rel_time")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "localId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java, emptySet(), "startTime")

    override fun fromJson(reader: JsonReader): NoteReminder {
        var id: Int? = null
        var localId: String? = null
        var startTime: Long? = null
        var pattern: String? = null
        reader.beginObject()
        // If a key repeats, it is read again and the later value overwrites the earlier one.
        loop@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> localId = nullableStringAdapter.fromJson(reader)
                2 -> startTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startTime", "timestamp", reader)
                3 -> pattern = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // selectName returns -1 without consuming an unmatched name, so both the name
                    // and its value are skipped to keep the reader aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return NoteReminder(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                localId = localId,
                startTime = startTime ?: throw Util.missingProperty("startTime", "timestamp", reader),
                pattern = pattern
        )
    }

    override fun toJson(writer: JsonWriter, value: NoteReminder?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("local_id")
        // Whether a null localId or pattern appears in the output depends on the writer's
        // serializeNulls setting.
        nullableStringAdapter.toJson(writer, value.localId)
        writer.name("timestamp")
        longAdapter.toJson(writer, value.startTime)
        writer.name("rel_time")
        nullableStringAdapter.toJson(writer, value.pattern)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"NoteReminder"})"
    }
}
