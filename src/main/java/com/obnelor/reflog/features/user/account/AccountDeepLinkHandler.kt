/*
 * Maps an account deep link to a screen, or to null when it should not open one. The link must be
 * valid and have the host "account". The path "sign_in" opens registration only while signed out.
 * Every other path opens the account page only while signed in.
 */
package com.obnelor.reflog.features.user.account

import app.router.Screen
import com.obnelor.reflog.deeplink.core.Deeplink
import com.obnelor.reflog.features.user.UserSessionStore
import com.obnelor.reflog.features.user.register.RegisterScreen

object AccountDeepLinkHandler {
    fun resolveLink(link: Deeplink): Screen<*>? {
        if (!link.isValid() || link.host != "account") {
            return null
        }

        val isLoggedIn = UserSessionStore.getInstance().isSignedIn()

        // For example, "sign_in" while signed in gives null, and so does a path such as "settings"
        // while signed out.
        return when (link.path) {
            "sign_in" -> {
                if (!isLoggedIn) {
                    RegisterScreen.createDefaultScreen()
                } else {
                    null
                }
            }
            else -> {
                if (isLoggedIn) {
                    AccountPageScreen()
                } else {
                    null
                }
            }
        }
    }
}
