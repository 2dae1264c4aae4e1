/*
 * Checks that the user page, opened by its deep link with nobody signed in, shows the sign-in card
 * and the completed-tasks chart. It also checks that pressing "Sign in" opens the registration
 * screen. Waiting for "Tasks completed" first means the full check runs on a drawn page.
 */
package com.obnelor.reflog.features.user

import com.obnelor.reflog.features.user.register.UserRegisterFragment
import com.obnelor.reflog.start.clickText
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.visibleTexts
import com.obnelor.reflog.start.waitFor
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserPageStartTest {
    @get:Rule val backend = UserTestServer()

    @Test
    fun userPageShowsTheSignInCardAndWeekChartAndOpensSignUp() {
        val activity = startApp("taskito://workspace").get()
        val texts = waitFor { activity.topView(UserPageFragment::class.java).visibleTexts().takeIf { "Tasks completed" in it } }
        assertTrue(texts.containsAll(listOf("Sign in to sync your data", "Sign in", "Tasks completed")))

        activity.clickText("Sign in")
        // topView waits for the registration screen to be on top before its texts are read.
        assertTrue(activity.topView(UserRegisterFragment::class.java).visibleTexts().contains("Request early access"))
    }
}
