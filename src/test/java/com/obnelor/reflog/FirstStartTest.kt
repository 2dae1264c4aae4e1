/*
 * Runs the app as a brand-new user from launch to the timeline. The splash screen comes first, and
 * its "Get started" button leads on to the timeline, which shows sample texts. The main looper is
 * advanced by hand because the splash brings its content in over time before the button can be
 * clicked.
 */
package com.obnelor.reflog

import android.os.Looper
import com.obnelor.reflog.features.timeline.TimelineFragment
import com.obnelor.reflog.features.user.onboarding.SplashScreenFragment
import com.obnelor.reflog.start.clickText
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.topFragment
import com.obnelor.reflog.start.waitFor
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** On its own: the app's singletons keep the user's journey of an earlier test in the same JVM. */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner::class)
class FirstStartTest {

    @Test
    fun firstStartRunsTheSplashAndOnboardingThenTheTimelineShowsTheSampleNotes() {
        // newUser = true starts the app as a first-time user, so the splash must be the first
        // screen on top.
        val activity = startApp(newUser = true).get()
        assertTrue(activity.topFragment() is SplashScreenFragment)

        // the splash fades its lines in, the button last
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        activity.clickText("Get started")
        // Gives the tap's navigation time to run before the timeline texts are looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // Both sample texts must be on screen before the top fragment is checked.
        waitFor { activity.window.decorView.findText("Welcome to Reflog") }
        waitFor { activity.window.decorView.findText("Tap the circle to tick this task off.") }
        assertTrue(activity.topFragment() is TimelineFragment)
    }
}
