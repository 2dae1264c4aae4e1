/*
 * Converts between JSON subscription objects and AssignedSubscription, collecting keys in any
 * order into nullable locals and building the value after endObject. The two order-id keys share
 * one nullable string adapter and token and sku share a non-null one, while toJson writes all five
 * keys in a fixed order.
 */
package com.obnelor.reflog.core.networking.model.orders

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AssignedSubscriptionJsonAdapter(moshi: Moshi) : JsonAdapter<AssignedSubscription>() {

    /**
     * Key positions set selectName's results: original_order_id is 2 and current_order_id is 3, so
     * reordering this list changes which branch fills which id.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("token", "sku", "original_order_id", "current_order_id", "entitled")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "token")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "originalOrderId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "entitled")

    override fun fromJson(reader: JsonReader): AssignedSubscription {
        reader.beginObject()

        var token: String? = null
        var sku: String? = null
        var originalOrderId: String? = null
        var currentOrderId: String? = null
        var entitled: Int? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for token throws unexpectedNull immediately instead of waiting for
                // the missing-key check.
                0 -> token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token", reader)
                1 -> {
                    sku = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sku", "sku", reader)
                }
                // A null or absent order id is accepted and stays null.
                2 -> originalOrderId = nullableStringAdapter.fromJson(reader)
                3 -> currentOrderId = nullableStringAdapter.fromJson(reader)
                4 -> {
                    entitled = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("entitled", "entitled", reader)
                }
                -1 -> {
                    // Names not in options, which selectName reports as -1, are discarded along
                    // with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        // After the object closes, any of token, sku or entitled that was never seen throws
        // missingProperty.
        reader.endObject()

        return AssignedSubscription(
            token = token ?: throw Util.missingProperty("token", "token", reader),
            sku = sku ?: throw Util.missingProperty("sku", "sku", reader),
            originalOrderId = originalOrderId,
            currentOrderId = currentOrderId,
            entitled = entitled ?: throw Util.missingProperty("entitled", "entitled", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: AssignedSubscription?) {
        // Writing null directly is refused with NullPointerException; nullSafe() wraps the adapter
        // to allow it.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("token")
        stringAdapter.toJson(writer, value.token)
        writer.name("sku")
        stringAdapter.toJson(writer, value.sku)
        writer.name("original_order_id")
        nullableStringAdapter.toJson(writer, value.originalOrderId)
        writer.name("current_order_id")
        nullableStringAdapter.toJson(writer, value.currentOrderId)
        writer.name("entitled")
        intAdapter.toJson(writer, value.entitled)
        writer.endObject()
    }

    override fun toString(): String {
        // 42 is the exact length: the 21-character prefix, the 20-character class name and the
        // closing parenthesis.
        val stringBuilder = StringBuilder(42)
        stringBuilder.append("GeneratedJsonAdapter(").append("AssignedSubscription").append(')')
        return stringBuilder.toString()
    }
}
