/*
 * Converts BoardListOrder to and from JSON using one Int adapter and one Double adapter, both
 * fetched from Moshi at construction. fromJson accepts the keys in any order, ignores unknown ones
 * and requires both list_id and list_order. toJson always writes list_id before list_order.
 */
package com.obnelor.reflog.core.networking.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BoardListOrderJsonAdapter(moshi: Moshi) : JsonAdapter<BoardListOrder>() {
    /**
     * Index 0 maps to list_id and index 1 to list_order in the when below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("list_id", "list_order")

    /**
     * In Kotlin, Int::class.java is the primitive int class, unlike the boxed Integer used for
     * list elements in the other adapters.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "listId")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
        "order")

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("BoardListOrder").append(')')
    }

    override fun fromJson(reader: JsonReader): BoardListOrder {
        // Nullable locals record whether each key was seen, since Int and Double have no unset
        // value of their own.
        var listId: Int? = null
        var order: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    listId = intAdapter.fromJson(reader)
                    if (listId == null) {
                        throw Util.unexpectedNull("listId", "list_id", reader)
                    }
                }

                1 -> {
                    order = doubleAdapter.fromJson(reader)
                    if (order == null) {
                        throw Util.unexpectedNull("order", "list_order", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"list_id":4} passes the loop but throws at the next check, because
        // list_order never appeared.
        if (listId == null) {
            throw Util.missingProperty("listId", "list_id", reader)
        }
        if (order == null) {
            throw Util.missingProperty("order", "list_order", reader)
        }
        return BoardListOrder(
                listId = listId,
                order = order
        )
    }

    override fun toJson(writer: JsonWriter, value: BoardListOrder?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("list_id")
        intAdapter.toJson(writer, value.listId)
        writer.name("list_order")
        doubleAdapter.toJson(writer, value.order)
        writer.endObject()
    }
}
