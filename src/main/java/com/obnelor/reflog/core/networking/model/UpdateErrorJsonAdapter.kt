/*
 * Reads and writes UpdateError as a JSON object with the keys id, error and type. fromJson streams
 * the names, holds each known value in a local and builds the object after endObject. error must
 * be present and non-null, while id and type may be absent or null. toJson writes the three keys
 * in a fixed order.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class UpdateErrorJsonAdapter(moshi: Moshi) : JsonAdapter<UpdateError>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "error", "type")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "error")

    override fun toString(): String = "GeneratedJsonAdapter(${"UpdateError"})"

    override fun fromJson(reader: JsonReader): UpdateError {
        var id: String? = null
        var error: String? = null
        var type: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // The index follows the order in options: 0 is id, 1 is error, 2 is type. A repeated
            // key overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> id = nullableStringAdapter.fromJson(reader)
                // An explicit JSON null for error throws at once, naming the field and the reader
                // path.
                1 -> error = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("error",
                        "error", reader)
                2 -> type = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UpdateError(
                id = id,
                error = error ?: throw Util.missingProperty("error", "error", reader),
                type = type
        )
    }

    override fun toJson(writer: JsonWriter, value: UpdateError?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value.id)
        writer.name("error")
        stringAdapter.toJson(writer, value.error)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value.type)
        writer.endObject()
    }
}
