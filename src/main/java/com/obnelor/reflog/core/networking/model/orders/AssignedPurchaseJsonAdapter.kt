/*
 * Converts between JSON purchase objects and AssignedPurchase, reading keys in any order into
 * nullable locals and building the value once the object closes. Three Moshi adapters are built
 * once and shared: one for token and sku, one for the optional order_id, and one for both integer
 * fields. toJson writes the five keys in declaration order.
 */
package com.obnelor.reflog.core.networking.model.orders

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AssignedPurchaseJsonAdapter(moshi: Moshi) : JsonAdapter<AssignedPurchase>() {

    /**
     * Indexes returned by selectName follow this order: token 0, sku 1, order_id 2, purchase_state
     * 3 and entitled 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("token", "sku", "order_id", "purchase_state", "entitled")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "token")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "orderId")

    /**
     * One adapter serves both purchase_state and entitled because both have the Int type.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "purchaseState")

    override fun fromJson(reader: JsonReader): AssignedPurchase {
        reader.beginObject()

        var token: String? = null
        var sku: String? = null
        var orderId: String? = null
        // These locals track absence: a null here after the loop means the key never appeared.
        var purchaseState: Int? = null
        var entitled: Int? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    token = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("token", "token", reader)
                }
                1 -> {
                    sku = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sku", "sku", reader)
                }
                // order_id may be absent or null, and either case leaves orderId null.
                2 -> orderId = nullableStringAdapter.fromJson(reader)
                // Error messages pair the Kotlin property name with the JSON key, here
                // purchaseState and purchase_state.
                3 -> purchaseState = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("purchaseState", "purchase_state", reader)
                4 -> {
                    entitled = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("entitled", "entitled", reader)
                }
                -1 -> {
                    // Unknown keys are skipped whole, which keeps the reader aligned on the next
                    // key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        // Any required field absent from the object throws missingProperty in the constructor call
        // below, after endObject.
        reader.endObject()

        return AssignedPurchase(
            token = token ?: throw Util.missingProperty("token", "token", reader),
            sku = sku ?: throw Util.missingProperty("sku", "sku", reader),
            orderId = orderId,
            purchaseState = purchaseState ?: throw Util.missingProperty("purchaseState", "purchase_state", reader),
            entitled = entitled ?: throw Util.missingProperty("entitled", "entitled", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: AssignedPurchase?) {
        // Null values are rejected, so callers that need null output must wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("token")
        stringAdapter.toJson(writer, value.token)
        writer.name("sku")
        stringAdapter.toJson(writer, value.sku)
        writer.name("order_id")
        nullableStringAdapter.toJson(writer, value.orderId)
        writer.name("purchase_state")
        intAdapter.toJson(writer, value.purchaseState)
        writer.name("entitled")
        intAdapter.toJson(writer, value.entitled)
        writer.endObject()
    }

    override fun toString(): String {
        val stringBuilder = StringBuilder(38)
        stringBuilder.append("GeneratedJsonAdapter(").append("AssignedPurchase").append(')')
        return stringBuilder.toString()
    }
}
