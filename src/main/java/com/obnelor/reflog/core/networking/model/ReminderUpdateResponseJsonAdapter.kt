/*
 * Converts ReminderUpdateResponse to and from JSON with Moshi, handing each list to an element
 * adapter fetched once at construction. Reading walks the object's keys by option index and builds
 * the response only after the closing brace, so a missing reminders key can be reported.
 */
package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.PushedReminder
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ReminderUpdateResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ReminderUpdateResponse>() {
    /**
     * Index order matters: selectName returns 0 for reminders and 1 for errors, which must match
     * the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("reminders", "errors")

    private val listOfPushedReminderAdapter: JsonAdapter<List<PushedReminder>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, PushedReminder::class.java),
        emptySet(), "reminders")

    private val nullableListOfUpdateErrorAdapter: JsonAdapter<List<UpdateError>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, UpdateError::class.java),
        emptySet(), "errors")

    override fun toString(): String = "GeneratedJsonAdapter(ReminderUpdateResponse)"

    override fun fromJson(reader: JsonReader): com.obnelor.reflog.core.networking.model.ReminderUpdateResponse {
        var _reader = reader
        var reminders: List<PushedReminder>? = null
        var errors: List<UpdateError>? = null
        _reader.beginObject()
        while (_reader.hasNext()) {
            when (_reader.selectName(options)) {
                // A JSON null for reminders throws at once; if the key repeats, the last value
                // wins.
                0 -> reminders = listOfPushedReminderAdapter.fromJson(_reader) ?: throw
                        Util.unexpectedNull("reminders", "reminders", _reader)
                // errors stays null when the key is absent or its value is JSON null.
                1 -> errors = nullableListOfUpdateErrorAdapter.fromJson(_reader)
                else -> {
                    // selectName returned -1, so an unknown key and its value are skipped and
                    // extra fields do not fail parsing.
                    _reader.skipName()
                    _reader.skipValue()
                }
            }
        }
        _reader.endObject()
        // A reminders key never seen throws here, after endObject, rather than yielding an empty
        // list.
        return ReminderUpdateResponse(reminders ?: throw Util.missingProperty("reminders",
                "reminders", _reader), errors)
    }

    override fun toJson(writer: JsonWriter, value: com.obnelor.reflog.core.networking.model.ReminderUpdateResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("reminders")
        listOfPushedReminderAdapter.toJson(writer, value.reminders)
        writer.name("errors")
        nullableListOfUpdateErrorAdapter.toJson(writer, value.errors)
        writer.endObject()
    }
}
