/*
 * Runs the app once to print what it shows, asserting nothing. The StubServer's base URL goes into
 * the reflog.server.url property before MainActivity is built. After the looper runs, the router's
 * current root and the view tree are printed. The server is stopped in finally, even when building
 * the activity throws.
 */
package com.obnelor.reflog.start

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.stubserver.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import androidx.work.testing.WorkManagerTestInitHelper
import org.robolectric.shadows.ShadowLooper

/**
 * The app's start command (README): starts the stand-in backend on a loopback port, then
 * ReflogApp and MainActivity under Robolectric, and prints the visible texts of the first screen.
 * -Dstart.deeplink=taskito://reminders opens a deep link instead.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val server = StubServer().start()
        System.setProperty("reflog.server.url", server.baseUrl)
        try {
            val intent = Intent(Intent.ACTION_MAIN)
            // A blank property counts as absent, so -Dstart.deeplink= with no value launches with
            // ACTION_MAIN.
            System.getProperty("start.deeplink")?.takeIf { it.isNotBlank() }?.let {
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(it)
            }
            intent.setClassName("com.xiayihui.tools", MainActivity::class.java.name)
            WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
            val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            // Unlike idle in AppHarness, this also moves the looper clock ahead by up to five
            // seconds, so tasks posted with delays in that span run too.
            ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS)
            println("== first screen: ${activity.router.getCurrentRoot()}")
            printTexts(activity.findViewById(android.R.id.content), 0)
        } finally {
            server.stop()
        }
    }

    private fun printTexts(view: View, depth: Int) {
        if (view.visibility == View.GONE) return
        // Text falls back to the content description when the view is not a TextView or its text
        // is blank.
        val text = (view as? TextView)?.text?.takeIf { it.isNotBlank() } ?: view.contentDescription
        // Views without an id (View.NO_ID is -1) print no #name; a TextView with id title showing
        // Inbox at depth 2 prints as four spaces, then TextView#title: Inbox.
        val id = if (view.id > 0) "#" + view.resources.getResourceEntryName(view.id) else ""
        println("  ".repeat(depth) + view.javaClass.simpleName + id + (text?.let { ": $it" } ?: ""))
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) printTexts(view.getChildAt(i), depth + 1)
        }
    }
}
