/*
 * Converts between JSON objects with keys subs, purchases and entitlement and
 * AssignedOrderResponse values, handing each field to a Moshi adapter built once in the
 * constructor. fromJson collects fields as keys arrive in any order and builds the response after
 * the object closes, while toJson writes all three keys in a fixed order.
 */
package com.obnelor.reflog.core.networking.model.orders

import com.obnelor.reflog.core.networking.model.user.UserEntitlement
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class AssignedOrderResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AssignedOrderResponse>() {

    /**
     * Key order here fixes the indexes that selectName returns in fromJson: subs is 0, purchases 1
     * and entitlement 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("subs", "purchases", "entitlement")

    private val listOfAssignedSubscriptionAdapter: JsonAdapter<List<AssignedSubscription>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            AssignedSubscription::class.java), emptySet(), "subs")

    private val listOfAssignedPurchaseAdapter: JsonAdapter<List<AssignedPurchase>> =
        moshi.adapter(Types.newParameterizedType(List::class.java,
            AssignedPurchase::class.java), emptySet(), "purchases")

    private val nullableUserEntitlementAdapter: JsonAdapter<UserEntitlement?> =
        moshi.adapter(UserEntitlement::class.java, emptySet(), "entitlement")

    override fun fromJson(reader: JsonReader): AssignedOrderResponse {
        reader.beginObject()

        var subs: List<AssignedSubscription>? = null
        var purchases: List<AssignedPurchase>? = null
        var entitlement: UserEntitlement? = null

        // A key that appears twice overwrites the earlier value, so the last occurrence wins.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for subs fails here at once, while a missing subs key
                    // only fails after the loop.
                    subs = listOfAssignedSubscriptionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("subs",
                        "subs", reader)
                }
                1 -> {
                    purchases = listOfAssignedPurchaseAdapter.fromJson(reader) ?: throw Util.unexpectedNull("purchases", "purchases",
                        reader)
                }
                2 -> entitlement = nullableUserEntitlementAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        // Absent subs or purchases are reported by missingProperty only after the whole object is
        // consumed.
        reader.endObject()

        return AssignedOrderResponse(
            subs = subs ?: throw Util.missingProperty("subs", "subs", reader),
            purchases = purchases ?: throw Util.missingProperty("purchases", "purchases", reader),
            entitlement = entitlement
        )
    }

    override fun toJson(writer: JsonWriter, value: AssignedOrderResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("subs")
        listOfAssignedSubscriptionAdapter.toJson(writer, value.subs)
        writer.name("purchases")
        listOfAssignedPurchaseAdapter.toJson(writer, value.purchases)
        writer.name("entitlement")
        nullableUserEntitlementAdapter.toJson(writer, value.entitlement)
        writer.endObject()
    }

    override fun toString(): String {
        // 43 is the exact result length: the 21-character prefix, the 21-character class name and
        // the closing parenthesis.
        val stringBuilder = StringBuilder(43)
        stringBuilder.append("GeneratedJsonAdapter(").append("AssignedOrderResponse").append(')')
        return stringBuilder.toString()
    }
}
