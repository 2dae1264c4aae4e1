/*
 * Chainable helpers over NetworkResult: the for* functions run a callback only for the matching
 * outcome and return the same result so calls can chain, while the get*OrNull functions pick data
 * or error by isSuccess. buildHeaders builds request headers from the user session and app locale.
 */
package com.obnelor.reflog.core.networking

import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.datetime.getLocale
import com.obnelor.reflog.features.user.UserSessionStore
import okhttp3.Headers

fun <T> NetworkResult<T>.forSuccessWithCached(block: (T, Boolean) -> Unit): NetworkResult<T> {
    // A success whose data is null skips the callback, so an empty success body is silent here.
    if (this.isSuccess && this.data != null) {
        block(this.data, this.isCached)
    }
    return this
}

fun <T> NetworkResult<T>.forError(block: ((NetworkError) -> Unit)?): NetworkResult<T> {
    if (!this.isSuccess) {
        block?.invoke(this.error)
    }
    return this
}

fun <T> NetworkResult<T>.getErrorOrNull(): NetworkError? {
    return if (!isSuccess) {
        error
    } else {
        null
    }
}

fun <T> NetworkResult<T>.getOrNull(): T? {
    return if (isSuccess) {
        data
    } else {
        null
    }
}

fun NetworkError.getUserError(): String? {
    return when (this) {
        is NetworkError.ApiError -> this.error?.message
        is NetworkError.ExceptionError -> this.message
        else -> null
    }
}

fun buildHeaders(withAuth: Boolean): Headers {
    val userSession = UserSessionStore.getInstance()

    val builder = Headers.Builder()
    builder.add("Device", userSession.getDeviceId())
    builder.add("Accepted-Language", ReflogApp.getInstance().getLocale().toString())

    builder.add("App-Type", "Taskito Android")
    builder.add("App-Version", "0.8.9")

    // With withAuth set but no stored access token, the headers go out without Authorization
    // instead of failing.
    if (withAuth) {
        val token = userSession.getToken("access_token")
        if (token != null) {
            builder.add("Authorization", "Bearer $token")
        }
    }

    return builder.build()
}
