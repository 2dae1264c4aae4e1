/*
 * Checks that signing in through the Google button with a device account creates that account on
 * the server, stores it in the session store and restarts MainActivity. The device account is set
 * on GoogleSignInService before the app opens at the sign-in deep link. The test then goes from
 * the registration screen to the login screen and clicks the button.
 */
package com.obnelor.reflog.features.user.login

import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.features.user.UserSessionStore
import com.obnelor.reflog.features.user.UserTestServer
import com.obnelor.reflog.features.user.click
import com.obnelor.reflog.features.user.register.UserRegisterFragment
import com.obnelor.reflog.features.user.topView
import com.obnelor.reflog.signin.GoogleSignInService
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleSignInStartTest {
    @get:Rule val backend = UserTestServer()

    @Test
    fun googleSignInCreatesTheAccountAndSignsIn() {
        GoogleSignInService.deviceAccount = GoogleSignInService.Account("gil@example.com", "google-id-token")
        val activity = startApp("taskito://account/sign_in").get()
        // login_cta on the registration screen leads to the login screen.
        activity.topView(UserRegisterFragment::class.java).click(R.id.login_cta)
        activity.topView(UserLoginFragment::class.java).click(R.id.google_sign_in)

        // nextStartedActivity stays null until the activity starts another, so the wait ends with
        // that intent.
        val restart = waitFor { shadowOf(activity).nextStartedActivity }
        // The started activity must be MainActivity itself.
        assertEquals(MainActivity::class.java.name, restart.component?.className)
        assertTrue(backend.server.hasUser("gil@example.com"))
        // The session store must hold the device account's e-mail.
        assertEquals("gil@example.com", UserSessionStore.getInstance().getUser()?.email)
    }
}
