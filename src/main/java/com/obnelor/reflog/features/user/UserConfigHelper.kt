/*
 * Fetches the signed-in user's config from the server and stores any entitlement it carries.
 * fetchConfig returns early unless a session exists and SyncThrottle reports the "user_config" key
 * due. It then builds a GET request inside withIo and turns the outcome into a NetworkResult: no
 * connection, connection error, parse error, API error or success. Only a success with non-null
 * data marks the throttle done and passes the entitlement to OrderManager.
 */
package com.obnelor.reflog.features.user

import com.obnelor.reflog.core.networking.Connectivity
import com.obnelor.reflog.core.networking.NetworkClient
import com.obnelor.reflog.core.networking.NetworkError
import com.obnelor.reflog.core.networking.NetworkResult
import com.obnelor.reflog.core.networking.ServerConfig
import com.obnelor.reflog.core.networking.UserError
import com.obnelor.reflog.core.networking.buildHeaders
import com.obnelor.reflog.core.networking.getOrNull
import com.obnelor.reflog.core.networking.model.user.ConfigResponse
import com.obnelor.reflog.core.networking.sync2.SyncThrottle
import com.obnelor.reflog.holder.ClientHolder
import com.obnelor.reflog.datetime.logException
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.orders.OrderManager
import com.squareup.moshi.JsonDataException
import okhttp3.Request
import java.io.IOException

object UserConfigHelper {

    suspend fun fetchConfig() {
        if (!UserSessionStore.getInstance().isSignedIn()) {
            return
        }

        // 1 * 60 * 1000 = 60,000, passed to isDue as the window for the "user_config" key.
        val dueTime = 1 * 60 * 1000
        val throttle = SyncThrottle.instance.isDue("user_config", dueTime)
        // markDone is only called after a parsed success below, so a failed fetch does not restart
        // this window.
        if (!throttle) {
            return
        }

        // The array is empty, so the loop adds nothing and the URL is baseUrl + "/config". With
        // entries, the first gets "?" and each later one "&", e.g. "/config?a=1&b=2".
        val params = arrayOf<Pair<String, String>>()
        val config: NetworkResult<ConfigResponse> = withIo {
            val builder = StringBuilder(ServerConfig.instance.baseUrl)
            builder.append("/config")
            var separator = "?"
            for (param in params) {
                builder.append(separator + param.first + "=" + param.second)
                separator = "&"
            }

            val requestBuilder = Request.Builder()
            requestBuilder.url(builder.toString())
            requestBuilder.get()
            requestBuilder.headers(buildHeaders(true))
            val request = requestBuilder.build()

            // The connectivity check runs before any call is made, so an offline device gets
            // noConnection without touching OkHttp.
            if (!Connectivity.isConnected()) {
                NetworkResult.failure(NetworkError.noConnection())
            } else {
                try {
                    val response = NetworkClient.okHttp.newCall(request).execute()
                    // The body can only be read once, so it is kept here for both the success
                    // parse and the error parse.
                    val body = response.body?.string()
                    // cacheResponse is non-null when OkHttp's cache took part in answering, and
                    // the success result records that.
                    val cached = response.cacheResponse != null
                    if (response.isSuccessful && body != null) {
                        try {
                            val data = ClientHolder.client.adapter(ConfigResponse::class.java).fromJson(body)
                            // A 2xx body that parses to null falls through to the error branch, so
                            // it is reported as ApiError with the 2xx code.
                            if (data != null) {
                                return@withIo NetworkResult.success(data, cached)
                            }
                        } catch (e: IOException) {
                            logException(e)
                            return@withIo NetworkResult.failure(NetworkError.ParseError(e))
                        } catch (e: JsonDataException) {
                            logException(e)
                            return@withIo NetworkResult.failure(NetworkError.ParseError(e))
                        }
                    }

                    // Unsuccessful or empty response: read the error body, or an empty object
                    try {
                        // A missing body is parsed as "{}". IOException and JsonDataException are
                        // caught here, as in the success branch.
                        val error = ClientHolder.client.adapter(UserError::class.java).fromJson(body ?: "{}")
                        // The HTTP status is paired with whatever UserError fields the body held.
                        NetworkResult.failure(NetworkError.ApiError(response.code, error))
                    } catch (e: IOException) {
                        logException(e)
                        NetworkResult.failure(NetworkError.ParseError(e))
                    } catch (e: JsonDataException) {
                        logException(e)
                        NetworkResult.failure(NetworkError.ParseError(e))
                    }
                } catch (e: IOException) {
                    logException(e)
                    NetworkResult.failure(NetworkError.ConnectionError(e))
                }
            }
        }

        // Failures are dropped here after any logging in the parse branches; nothing is stored and
        // the throttle stays due.
        if (config.isSuccess) {
            val data = config.getOrNull()
            if (data != null) {
                SyncThrottle.instance.markDone("user_config")
                // A null entitlement leaves whatever OrderManager already holds unchanged.
                data.entitlement?.let {
                    OrderManager.getInstance().saveEntitlement(it)
                }
            }
        }
    }

}
