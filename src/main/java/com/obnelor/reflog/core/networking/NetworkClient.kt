package com.obnelor.reflog.core.networking

import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.logException
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The one OkHttp client of the app (with its HTTP cache, so callers can tell a cached reply by
 * cacheResponse) and a single background queue for sync requests.
 */
class NetworkClient private constructor() {

    val client: OkHttpClient by lazy { buildClient() }

    private val queue: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "reflog-sync").apply { isDaemon = true }
    }

    private fun buildClient(): OkHttpClient {
        val app = ReflogApp.requireInstance()
        val builder = OkHttpClient.Builder()
                .cache(Cache(File(app.cacheDir, "http_cache"), CACHE_SIZE))
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .authenticator(TokenAuthenticator())
        return app.customizeBuilder(builder).build()
    }

    /**
     * Runs the request on the sync queue, one after another; failures are logged, never thrown.
     */
    fun enqueue(request: SyncRequest) {
        queue.execute {
            try {
                logDebug { "run $request" }
                request.run()
            } catch (e: Exception) {
                logException(e)
            }
        }
    }

    companion object {
        private const val CACHE_SIZE = 5L * 1024 * 1024

        private val instance: NetworkClient by lazy { NetworkClient() }

        fun getInstance(): NetworkClient = instance

        val okHttp: OkHttpClient
            get() = instance.client

        fun getClient(): OkHttpClient = instance.client
    }
}
