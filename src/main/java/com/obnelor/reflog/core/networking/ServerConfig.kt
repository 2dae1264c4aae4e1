package com.obnelor.reflog.core.networking

/**
 * Where the backend lives. The address is a setting of the machine the app runs on, read when a
 * request is built: the system property "reflog.server.url", else the environment variable
 * REFLOG_SERVER_URL, else a server on this machine (localhost, port 8080). No address is built in.
 */
class ServerConfig private constructor() {

    val baseUrl: String
        get() {
            val configured = System.getProperty(PROPERTY)?.takeIf { it.isNotBlank() }
                    ?: System.getenv(ENVIRONMENT)?.takeIf { it.isNotBlank() }
                    ?: DEFAULT_URL
            return configured.trimEnd('/')
        }

    companion object {
        const val PROPERTY = "reflog.server.url"
        const val ENVIRONMENT = "REFLOG_SERVER_URL"
        private const val DEFAULT_URL = "http://localhost:8080"

        val instance: ServerConfig by lazy { ServerConfig() }
    }
}
