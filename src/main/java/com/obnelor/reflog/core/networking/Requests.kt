package com.obnelor.reflog.core.networking

import com.obnelor.reflog.datetime.logException
import com.obnelor.reflog.datetime.logInfo
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.holder.ClientHolder
import com.squareup.moshi.JsonDataException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * Builds requests against ServerConfig's base URL and runs them into NetworkResults: offline gives
 * noConnection, a failed call ConnectionError, an error status ApiError with the server's
 * UserError body, an unreadable body ParseError.
 */
object Requests {

    private val JSON = "application/json; charset=utf-8".toMediaType()

    /** Names a request in logs, e.g. tag("/refresh"); a null name means unnamed. */
    data class RequestTag(val name: String?)

    fun requestBuilder(path: String): Request.Builder {
        return Request.Builder().url(url(path))
    }

    fun url(path: String, vararg params: Pair<String, String>): String {
        val builder = StringBuilder(ServerConfig.instance.baseUrl).append(path)
        var separator = "?"
        for (param in params) {
            builder.append(separator + param.first + "=" + param.second)
            separator = "&"
        }
        return builder.toString()
    }

    fun tag(name: String?): RequestTag = RequestTag(name)

    /** The value as a JSON body, written by the model's Moshi adapter. */
    fun jsonBody(value: Any): RequestBody {
        if (value is Map<*, *>) {
            @Suppress("UNCHECKED_CAST")
            return mapBody(value as Map<String, Any?>)
        }
        @Suppress("UNCHECKED_CAST")
        val adapter = ClientHolder.client.adapter(value.javaClass) as com.squareup.moshi.JsonAdapter<Any>
        return adapter.toJson(value).toRequestBody(JSON)
    }

    fun mapBody(values: Map<String, Any?>): RequestBody {
        val adapter = ClientHolder.client.adapter(Map::class.java)
        return adapter.toJson(values).toRequestBody(JSON)
    }

    /**
     * Sends the request (blocking: call off the main thread) and parses the reply into type.
     */
    fun <T> execute(request: Request, type: Class<T>): NetworkResult<T> {
        if (!Connectivity.isConnected()) {
            return NetworkResult.failure(NetworkError.noConnection())
        }

        val result: NetworkResult<T> = try {
            NetworkClient.getClient().newCall(request).execute().use { response ->
                // The body can be read only once; it serves both the success and the error parse.
                val body = response.body?.string()
                val cached = response.cacheResponse != null
                var parsed: NetworkResult<T>? = null
                if (response.isSuccessful && body != null) {
                    parsed = try {
                        ClientHolder.client.adapter(type).fromJson(body)?.let { NetworkResult.success(it, cached) }
                    } catch (e: IOException) {
                        logException(e)
                        NetworkResult.failure(NetworkError.ParseError(e))
                    } catch (e: JsonDataException) {
                        logException(e)
                        NetworkResult.failure(NetworkError.ParseError(e))
                    }
                }

                parsed ?: try {
                    val error = ClientHolder.client.adapter(UserError::class.java).fromJson(body?.takeIf { it.isNotBlank() } ?: "{}")
                    NetworkResult.failure(NetworkError.ApiError(response.code, error))
                } catch (e: IOException) {
                    logException(e)
                    NetworkResult.failure(NetworkError.ParseError(e))
                } catch (e: JsonDataException) {
                    logException(e)
                    NetworkResult.failure(NetworkError.ParseError(e))
                }
            }
        } catch (e: IOException) {
            logException(e)
            NetworkResult.failure(NetworkError.ConnectionError(e))
        }

        result.forError { logInfo { "${request.method} ${request.url.encodedPath} error: $it" } }
        return result
    }

    fun <T> get(path: String, type: Class<T>, withAuth: Boolean = true): NetworkResult<T> {
        val request = requestBuilder(path).get().headers(buildHeaders(withAuth)).build()
        return execute(request, type)
    }

    fun <T> post(path: String, body: Any, type: Class<T>, withAuth: Boolean = true): NetworkResult<T> {
        val request = requestBuilder(path).headers(buildHeaders(withAuth)).post(jsonBody(body)).build()
        return execute(request, type)
    }

    /**
     * DELETE with the params as a JSON body, e.g. delete_items for a board list. Runs on the IO
     * dispatcher.
     */
    suspend inline fun <reified T> delete(path: String, params: Map<String, Any?>): NetworkResult<T> {
        return withIo {
            val request = requestBuilder(path).headers(buildHeaders(true)).delete(mapBody(params)).build()
            execute(request, T::class.java)
        }
    }
}
