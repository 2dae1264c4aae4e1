package com.obnelor.reflog.core.networking

/**
 * Outcome of one backend call: either data (with whether OkHttp answered it from its cache) or a
 * NetworkError. data and error may be read only on the matching side.
 */
class NetworkResult<out T> private constructor(
        val isSuccess: Boolean,
        private val value: T?,
        private val failure: NetworkError?,
        val isCached: Boolean
) {
    @Suppress("UNCHECKED_CAST")
    val data: T
        get() = if (isSuccess) value as T else throw IllegalStateException("No data in a failed result: $failure")

    val error: NetworkError
        get() = failure ?: throw IllegalStateException("No error in a successful result")

    override fun toString(): String {
        return if (isSuccess) "Success(cached=$isCached, $value)" else "Failure($failure)"
    }

    companion object {
        fun <T> success(data: T, cached: Boolean): NetworkResult<T> {
            return NetworkResult(true, data, null, cached)
        }

        fun <T> failure(error: NetworkError): NetworkResult<T> {
            return NetworkResult(false, null, error, false)
        }
    }
}
