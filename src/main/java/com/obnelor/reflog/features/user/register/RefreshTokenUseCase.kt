/*
 * Keeps the signed-in user's access token fresh. refreshIfNeeded checks the stored token age and a
 * recent-attempt timestamp, then launches a background refresh. That refresh sends the refresh
 * token as a bearer credential to the /refresh endpoint. refreshToken performs the blocking
 * request, maps the outcome to a NetworkResult, tracks analytics, and saves the new access token
 * with its expiry into the session store.
 */
package com.obnelor.reflog.features.user.register

import app.ui.util.emptyAsNull
import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.AnalyticsEvent
import com.obnelor.reflog.core.networking.Connectivity
import com.obnelor.reflog.core.networking.NetworkClient
import com.obnelor.reflog.core.networking.NetworkError
import com.obnelor.reflog.core.networking.NetworkResult
import com.obnelor.reflog.core.networking.Requests
import com.obnelor.reflog.core.networking.UserError
import com.obnelor.reflog.core.networking.model.user.register.RefreshTokenResponse
import com.obnelor.reflog.datetime.daysBetween
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.logException
import com.obnelor.reflog.datetime.minutesBetween
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.datetime.zonedDateTimeOf
import com.obnelor.reflog.features.user.UserSession
import com.obnelor.reflog.features.user.UserSessionStore
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import com.obnelor.reflog.holder.ClientHolder
import com.squareup.moshi.JsonDataException
import java.io.IOException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Headers
import org.threeten.bp.ZonedDateTime

object RefreshTokenUseCase {
    /**
     * Cheap gate that may be called often: it returns without work when signed out, when the token
     * is younger than 25 days, or when an attempt was recorded less than two hours ago.
     */
    fun refreshIfNeeded() {
        val store = UserSessionStore.getInstance()
        if (!store.isSignedIn()) {
            return
        }

        val tokenCreatedAt = store.getTokenCreatedAt("access_token")
        // A missing creation time is stamped with now and nothing else happens, so the 25-day
        // count starts from this call.
        if (tokenCreatedAt == null) {
            store.saveTokenTimestamp("access_token", ZonedDateTime.now())
            return
        }

        val now = ZonedDateTime.now()
        // The attempt time is a stored long turned into a date-time; when absent, no throttling
        // applies.
        val refreshAttemptAt = UserJourneyTracker.instance.getLong("refresh_token_attempted")
        val lastAttemptedAt = refreshAttemptAt?.let { zonedDateTimeOf(it) }

        val diffDays = now.toLocalDate().daysBetween(tokenCreatedAt.toLocalDate())
        // refresh once the access token is at least 25 days old
        if (diffDays >= 25) {
            if (lastAttemptedAt != null) {
                val diff = now.minutesBetween(lastAttemptedAt)
                // For example, an attempt 90 minutes ago gives 90 < 120 and returns, while 121
                // minutes goes on to refresh.
                if (diff < 2 * 60) {
                    // only try to refresh the token every 2 hrs
                    return
                }
            }
            launchRefreshInBackground(store)
        }
    }

    private fun launchRefreshInBackground(store: UserSession) {
        // When offline, nothing is launched and the attempt key is left as it is.
        if (!Connectivity.isConnected()) {
            return
        }

        val tracker = UserJourneyTracker.instance

        // GlobalScope keeps the refresh running independently of any screen, and the network work
        // sits inside withIo because refreshToken blocks.
        GlobalScope.launch {
            withIo {
                // A missing or empty refresh token skips the request entirely.
                store.getToken("refresh_token")
                        ?.emptyAsNull()
                        ?.let {
                            refreshToken(store, it)
                        }
            }

            // Cleared once the IO block finishes, whether the refresh succeeded, failed or was
            // skipped.
            tracker.removeKey("refresh_token_attempted")
        }
    }

    /**
     * Blocking; returns the new access token, or null on any failure or an empty token, so callers
     * must be off the main thread.
     */
    fun refreshToken(store: UserSession, refreshToken: String): String? {
        val headers = Headers.Builder().apply {
            add("Authorization", "Bearer $refreshToken")
        }.build()

        val request = Requests.requestBuilder("/refresh")
                .headers(headers)
                .tag(Requests.tag(null))
                .build()

        val result = run {
            try {
                val response = NetworkClient.getClient().newCall(request).execute()
                val body = response.body?.string()

                val cachedResponse = response.cacheResponse != null

                // A successful response whose body parses to null falls through to the error
                // parsing below.
                if (response.isSuccessful && body != null) {
                    try {
                        val data = ClientHolder.client.adapter<RefreshTokenResponse>(RefreshTokenResponse::class.java).fromJson(body)
                        if (data != null) {
                            return@run NetworkResult.success(data, cachedResponse)
                        }
                    } catch (e: IOException) {
                        logException(e)
                        return@run NetworkResult.failure<RefreshTokenResponse>(NetworkError.ExceptionError(e))
                    } catch (e: JsonDataException) {
                        logException(e)
                        return@run NetworkResult.failure<RefreshTokenResponse>(NetworkError.ExceptionError(e))
                    }
                }

                try {
                    // A missing body is parsed as an empty object, so the failure still carries
                    // the HTTP code.
                    val error = ClientHolder.client.adapter<UserError>(UserError::class.java).fromJson(body ?: "{}")
                    return@run NetworkResult.failure<RefreshTokenResponse>(NetworkError.ApiError(response.code, error))
                } catch (e: IOException) {
                    logException(e)
                    return@run NetworkResult.failure<RefreshTokenResponse>(NetworkError.ExceptionError(e))
                } catch (e: JsonDataException) {
                    logException(e)
                    return@run NetworkResult.failure<RefreshTokenResponse>(NetworkError.ExceptionError(e))
                }
            } catch (e: IOException) {
                logException(e)
                return@run NetworkResult.failure<RefreshTokenResponse>(NetworkError.ConnectionError(e))
            }
        }

        if (result.isSuccess) {
            logDebug { "NEW TOKEN: ${result.data}" }
            Analytics.track(AnalyticsEvent("token_refresh_successful"))

            // An empty access token is neither saved nor returned, though success was already
            // tracked.
            val token = result.data.accessToken.emptyAsNull()
            token?.let {
                store.saveAccessToken(it, result.data.expiry)
            }
            return token
        } else {
            Analytics.track(AnalyticsEvent("token_refresh_failed"))
        }
        return null
    }
}
