package com.obnelor.reflog.features.purchases

import com.android.billingclient.api.Purchase
import com.obnelor.reflog.core.networking.Connectivity
import com.obnelor.reflog.core.networking.HttpClients
import com.obnelor.reflog.core.networking.ServerConfig
import com.obnelor.reflog.core.networking.buildHeaders
import com.obnelor.reflog.core.networking.model.orders.AssignedOrderResponse
import com.obnelor.reflog.data.json.MoshiProvider
import com.obnelor.reflog.datetime.logException
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.user.UserSessionStore
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

/**
 * The orders assigned to the signed-in account on the server (GET /orders), and assigning this
 * device's purchases to it (POST /orders). Signed out or offline there is no account to ask: null
 * or false.
 */
object OrderAssigner {

    suspend fun getPurchasesFromAccount(refresh: Boolean): AssignedOrderResponse? {
        if (!UserSessionStore.getInstance().isSignedIn() || !Connectivity.isConnected()) {
            return null
        }
        return withIo {
            try {
                val builder = Request.Builder()
                    .url(ServerConfig.getInstance().baseUrl + "/orders" + if (refresh) "?refresh=1" else "")
                    .headers(buildHeaders(true))
                    .get()
                HttpClients.client.newCall(builder.build()).execute().use { response ->
                    val body = response.body?.string()
                    if (response.isSuccessful && body != null) {
                        MoshiProvider.moshi.adapter(AssignedOrderResponse::class.java).fromJson(body)
                    } else {
                        null
                    }
                }
            } catch (e: IOException) {
                logException(e)
                null
            } catch (e: com.squareup.moshi.JsonDataException) {
                logException(e)
                null
            }
        }
    }

    suspend fun assignOrderToAccount(inapp: List<Purchase>, subs: List<Purchase>): Boolean {
        if (!UserSessionStore.getInstance().isSignedIn() || !Connectivity.isConnected()) {
            return false
        }
        val body = JSONObject()
            .put("purchases", toJson(inapp))
            .put("subs", toJson(subs))
            .toString()
        return withIo {
            try {
                val request = Request.Builder()
                    .url(ServerConfig.getInstance().baseUrl + "/orders")
                    .headers(buildHeaders(true))
                    .post(body.toRequestBody("application/json".toMediaType()))
                    .build()
                HttpClients.client.newCall(request).execute().use { it.isSuccessful }
            } catch (e: IOException) {
                logException(e)
                false
            }
        }
    }

    /** This device's active purchases that the account does not hold yet. */
    fun getUnassignedOrders(response: AssignedOrderResponse, inapp: List<Purchase>, subs: List<Purchase>): List<Purchase> {
        val assigned = response.purchases.map { it.token }.toSet() + response.subs.map { it.token }.toSet()
        return (inapp + subs).filter { PurchaseUtils.isActivePurchase(it) && it.purchaseToken !in assigned }
    }

    private fun toJson(purchases: List<Purchase>): JSONArray {
        val array = JSONArray()
        purchases.filter { PurchaseUtils.isActivePurchase(it) }.forEach {
            array.put(JSONObject().put("token", it.purchaseToken).put("sku", it.sku).put("order_id", it.orderId ?: ""))
        }
        return array
    }
}
