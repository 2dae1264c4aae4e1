package com.obnelor.reflog.core.networking

import java.io.IOException

/**
 * Why a backend call failed. Only ApiError (the server's error body) and ExceptionError carry a
 * message meant for the user (see getUserError).
 */
sealed class NetworkError {
    abstract val message: String?

    /** The device has no network; no request was made. */
    object NoConnection : NetworkError() {
        override val message: String = "No internet connection"
        override fun toString(): String = "NoConnection"
    }

    /** The request could not be sent or the reply not read (server down, timeout, reset). */
    class ConnectionError(val exception: IOException) : NetworkError() {
        override val message: String? get() = exception.message
        override fun toString(): String = "ConnectionError($exception)"
    }

    /** The server answered with an error status; error is its parsed body. */
    class ApiError(val code: Int, val error: UserError?) : NetworkError() {
        override val message: String? get() = error?.message
        override fun toString(): String = "ApiError($code, $error)"
    }

    /** An exception while handling the reply. */
    open class ExceptionError(val exception: Exception) : NetworkError() {
        override val message: String? get() = exception.message
        override fun toString(): String = "${javaClass.simpleName}($exception)"
    }

    /** The reply body could not be parsed into the expected model. */
    class ParseError(exception: Exception) : ExceptionError(exception)

    companion object {
        fun noConnection(): NetworkError = NoConnection
    }
}
