/*
 * Registers a new user through the sign-in screen. The server is given an access code, the form
 * accepts it, and then an email and password are submitted. The test checks that the app asked to
 * start MainActivity again, that the server now has the user, and that a freshly opened account
 * screen lists the email.
 */
package com.obnelor.reflog.features.user.register

import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.features.user.UserTestServer
import com.obnelor.reflog.features.user.account.AccountPageFragment
import com.obnelor.reflog.features.user.click
import com.obnelor.reflog.features.user.topView
import com.obnelor.reflog.features.user.type
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.visibleTexts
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
class RegisterStartTest {
    @get:Rule val backend = UserTestServer()

    @Test
    fun registerWithEmailAndPasswordThenTheAccountPageShowsIt() {
        backend.server.addAccessCode("JOIN-2026")
        val activity = startApp("taskito://account/sign_in").get()
        val form = activity.topView(UserRegisterFragment::class.java)
        form.type(R.id.access_code, "JOIN-2026")
        form.click(R.id.access_code_cta)
        // Email and password are typed only after the form shows Create account, which it does
        // once the access code step has gone through.
        waitFor { form.visibleTexts().takeIf { "Create account" in it } }

        form.type(R.id.email, "ann@example.com")
        form.type(R.id.password, "secret123")
        form.click(R.id.create_cta)

        // A new user gets the app restarted.
        val restart = waitFor { shadowOf(activity).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, restart.component?.className)
        assertTrue(backend.server.hasUser("ann@example.com"))

        // Robolectric only records the restart intent and does not launch it, so a new activity is
        // built on the account deep link to see the signed-in state.
        val account = startApp("taskito://account").get()
        val texts = waitFor { account.topView(AccountPageFragment::class.java).visibleTexts().takeIf { it.contains("Log out") } }
        assertTrue(texts.contains("ann@example.com"))
    }
}
