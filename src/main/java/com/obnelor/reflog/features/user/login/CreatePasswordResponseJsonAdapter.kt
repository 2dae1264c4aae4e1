/*
 * Moshi adapter for CreatePasswordResponse: fromJson reads the single message field and skips any
 * other keys, and toJson writes the message back as a one-key object.
 */
package com.obnelor.reflog.features.user.login

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreatePasswordResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreatePasswordResponse>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("message")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "message")

    override fun fromJson(reader: JsonReader): CreatePasswordResponse {
        var message: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A null message throws unexpectedNull here, while an object with no message
                    // key throws missingProperty when the response is built after endObject.
                    message = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("message", "message", reader)
                }

                -1 -> {
                    // Unknown names are skipped together with their values, so extra fields in the
                    // reply do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CreatePasswordResponse(
            message = message ?: throw Util.missingProperty("message", "message", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: CreatePasswordResponse?) {
        // A null response is rejected rather than written; writing one needs the adapter wrapped
        // with nullSafe.
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(CreatePasswordResponse)"
    }
}
