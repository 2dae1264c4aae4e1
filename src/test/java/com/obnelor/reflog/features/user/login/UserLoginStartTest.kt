/*
 * Checks that a wrong password on the login form shows the server's error text in a toast and
 * keeps the user signed out on the login screen. The account is registered and then logged out
 * through the API before the app starts, so the app opens signed out with a known user. The test
 * then reaches the login form from the registration screen.
 */
package com.obnelor.reflog.features.user.login

import com.obnelor.reflog.core.networking.AccountApi
import com.obnelor.reflog.features.user.UserSessionStore
import com.obnelor.reflog.features.user.UserTestServer
import com.obnelor.reflog.features.user.click
import com.obnelor.reflog.features.user.register.UserRegisterFragment
import com.obnelor.reflog.features.user.topView
import com.obnelor.reflog.features.user.type
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.topFragment
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserLoginStartTest {
    @get:Rule val backend = UserTestServer()

    @Test
    fun wrongPasswordShowsTheServersError() {
        AccountApi.register("bob@example.com", "secret123")
        AccountApi.logout()
        val activity = startApp("taskito://account/sign_in").get()
        activity.topView(UserRegisterFragment::class.java).click(R.id.login_cta)

        val form = activity.topView(UserLoginFragment::class.java)
        form.type(R.id.email, "bob@example.com")
        // The password differs from the registered one.
        form.type(R.id.password, "not-it")
        // On this form the submit button has the id create_cta.
        form.click(R.id.create_cta)

        // The latest toast text is null until a toast has shown, so the wait ends with the first
        // toast's text.
        assertEquals("The password is not correct.", waitFor { ShadowToast.getTextOfLatestToast() })
        // The login form must still be the top fragment after the error.
        assertTrue(activity.topFragment() is UserLoginFragment)
        assertFalse(UserSessionStore.getInstance().isSignedIn())
    }
}
