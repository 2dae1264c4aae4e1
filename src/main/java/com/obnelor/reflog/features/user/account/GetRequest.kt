/*
 * Performs a blocking GET against the configured server and wraps the outcome in a NetworkResult
 * of ProfileResponse. The URL is the base URL plus the path, followed by the params joined as
 * query pairs, and the request carries the headers from buildHeaders(true). Connectivity is
 * checked before the call, so an offline device gets a no-connection failure without any OkHttp
 * call. A successful body is parsed with Moshi through ClientHolder.client and returned with a
 * cached flag, while any other outcome is parsed as a UserError inside an ApiError that carries
 * the HTTP status.
 */
package com.obnelor.reflog.features.user.account

import com.obnelor.reflog.core.networking.Connectivity
import com.obnelor.reflog.core.networking.NetworkClient
import com.obnelor.reflog.core.networking.NetworkError
import com.obnelor.reflog.core.networking.NetworkResult
import com.obnelor.reflog.core.networking.ServerConfig
import com.obnelor.reflog.core.networking.UserError
import com.obnelor.reflog.core.networking.buildHeaders
import com.obnelor.reflog.core.networking.model.user.ProfileResponse
import com.obnelor.reflog.holder.ClientHolder
import com.obnelor.reflog.datetime.logException
import com.squareup.moshi.JsonDataException
import okhttp3.Request
import java.io.IOException

internal suspend fun getRequest(path: String, vararg params: Pair<String, String>): NetworkResult<ProfileResponse> {
    val url = StringBuilder(ServerConfig.instance.baseUrl)
        .apply {
            append(path)
            // For params (a to 1, b to 2) this appends ?a=1&b=2; with no params only the path is
            // added.
            var prefix = "?"
            for (param in params) {
                append(prefix + param.first + "=" + param.second)
                prefix = "&"
            }
        }
        .toString()

    val request = Request.Builder()
        .url(url)
        .get()
        .headers(buildHeaders(true))
        .build()

    if (!Connectivity.isConnected()) {
        return NetworkResult.failure(NetworkError.noConnection())
    }

    try {
        val response = NetworkClient.okHttp.newCall(request).execute()

        val body = response.body?.string()

        // True when OkHttp's cache supplied the response; loadProfile reads this flag to decide
        // whether to save the entitlement.
        val cached = response.cacheResponse != null

        if (response.isSuccessful && body != null) {
            try {
                val parsed = ClientHolder.client.adapter(ProfileResponse::class.java)
                    .fromJson(body)
                // A JSON null body makes fromJson return null, which falls through to the error
                // parsing below with the success status code.
                if (parsed != null) {
                    return NetworkResult.success(parsed, cached)
                }
            } catch (e: IOException) {
                logException(e)
                return NetworkResult.failure(NetworkError.ParseError(e))
            } catch (e: JsonDataException) {
                logException(e)
                return NetworkResult.failure(NetworkError.ParseError(e))
            }
        }

        // A failed response, or a successful one without a usable profile, is read as a user error.
        try {
            val errorBody = body ?: "{}"

            return NetworkResult.failure(NetworkError.ApiError(
                code = response.code,
                error = ClientHolder.client
                    .adapter(UserError::class.java)
                    .fromJson(errorBody)
            ))
        } catch (e: IOException) {
            logException(e)
            return NetworkResult.failure(NetworkError.ParseError(e))
        } catch (e: JsonDataException) {
            logException(e)
            return NetworkResult.failure(NetworkError.ParseError(e))
        }
    } catch (e: IOException) {
        // Failures from execute() or from reading the body become Io errors. Parse failures above
        // are returned as parse errors.
        logException(e)
        return NetworkResult.failure(NetworkError.ConnectionError(e))
    }
}
