package com.obnelor.reflog.start

import android.app.AlarmManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.work.testing.WorkManagerTestInitHelper
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import com.xiayihui.tools.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Starts the app as the launcher does: ReflogApp is already created by Robolectric, MainActivity is
 * built, created and resumed. A returning user (the default) has seen the onboarding.
 */
fun startApp(deeplink: String? = null, newUser: Boolean = false, configure: (Intent) -> Unit = {}): ActivityController<MainActivity> {
    WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
    if (!newUser) {
        UserJourneyTracker.instance.putFlag("app_onboarding")
    }
    val intent = Intent(Intent.ACTION_MAIN).setClassName("com.xiayihui.tools", MainActivity::class.java.name)
    deeplink?.let {
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(it)
    }
    configure(intent)
    val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    idle()
    return controller
}

/**
 * Runs the main looper and lets the IO dispatcher hand its results back, until check gives a value.
 */
fun <T> waitFor(timeoutMs: Long = 20000, check: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        idle()
        check()?.let { return it }
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in time")
        Thread.sleep(10)
    }
}

/**
 * Like waitFor, while the main looper's clock moves a millisecond a step: work that the app delays from
 * another thread (a ticked row waits 300 ms) is then posted before its time passes, and runs in order.
 */
fun <T> waitStepping(check: () -> T?): T = waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1)); check() }

/** The alarm set for a reminder: the app puts the reminder's id in the alarm's intent under extraKey. */
fun scheduledAlarm(extraKey: String, id: String) = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java))
        .scheduledAlarms.firstOrNull { shadowOf(it.operation).savedIntent.getStringExtra(extraKey) == id }

fun idle() {
    shadowOf(Looper.getMainLooper()).idle()
}

/** The screen on top of the router's container. */
fun MainActivity.topFragment(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)

/** The visible texts under a view, depth first. */
fun View.visibleTexts(): List<String> {
    if (visibility != View.VISIBLE) return emptyList()
    val own = (this as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
    val children = (this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).visibleTexts() } }
    return listOfNotNull(own) + children.orEmpty()
}

/** The visible view whose text is exactly text. */
fun View.findText(text: String): View? {
    if (visibility != View.VISIBLE) return null
    if ((this as? TextView)?.text?.toString() == text) return this
    return (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findText(text) } }
}

/** Clicks the visible view with that text, waiting for it to show. */
fun MainActivity.clickText(text: String) {
    waitFor { window.decorView.findText(text) }.performClick()
    idle()
}
