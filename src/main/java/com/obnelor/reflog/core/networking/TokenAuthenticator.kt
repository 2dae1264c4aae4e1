package com.obnelor.reflog.core.networking

import com.obnelor.reflog.datetime.logInfo
import com.obnelor.reflog.features.user.UserSessionStore
import com.obnelor.reflog.features.user.register.RefreshTokenUseCase
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Answers a 401 to a signed request: gets a new access token with the refresh token (/refresh) and
 * repeats the request once with it. When the refresh token is refused too, the user is signed out
 * with the forced-logout message, which MainActivity shows.
 */
class TokenAuthenticator : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        val request = response.request
        val sent = request.header("Authorization") ?: return null
        if (request.url.encodedPath.endsWith("/refresh") || response.priorResponse != null) {
            return null
        }

        val store = UserSessionStore.getInstance()
        synchronized(this) {
            // Another call may have refreshed the token meanwhile.
            val current = store.getToken("access_token")
            if (current != null && "Bearer $current" != sent) {
                return request.newBuilder().header("Authorization", "Bearer $current").build()
            }

            val refreshToken = store.getToken("refresh_token") ?: return null
            val token = RefreshTokenUseCase.refreshToken(store, refreshToken)
            if (token == null) {
                logInfo { "refresh refused: signing out" }
                if (store.getToken("refresh_token") == refreshToken) {
                    store.signOut(true)
                }
                return null
            }
            return request.newBuilder().header("Authorization", "Bearer $token").build()
        }
    }
}
