/*
 * Reads the launcher shortcuts the same way a launcher would, starting from the shortcuts XML
 * named in MainActivity's meta-data. For each intent tag it checks that the intent resolves to
 * ShortcutWrapperActivity. It then launches that activity and waits for a NoteFragment whose view
 * shows the enclosing shortcut's short label. At the end it checks that the task shortcut came
 * first and the note shortcut second, with no others.
 */
package com.obnelor.reflog.features.shortcuts

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import com.obnelor.reflog.MainActivity
import androidx.work.testing.WorkManagerTestInitHelper
import com.obnelor.reflog.features.note.NoteFragment
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.xmlpull.v1.XmlPullParser

@RunWith(RobolectricTestRunner::class)
class ShortcutWrapperActivityTest {

    @Test
    fun theLaunchersShortcutsOpenTheTaskAndNoteEditors() {
        // The test WorkManager is set up before any activity is built, so WorkManager calls made
        // during launch hit the test instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        val context = RuntimeEnvironment.getApplication()
        // The launcher reads the shortcuts from the launcher activity's meta-data and starts their intents.
        val launcher = context.packageManager.getActivityInfo(ComponentName(context, MainActivity::class.java), PackageManager.GET_META_DATA)
        val parser = context.resources.getXml(launcher.metaData.getInt("android.app.shortcuts"))
        // Holds the short label of the most recent shortcut tag; it is read when that shortcut's
        // nested intent tag comes up.
        var label = ""
        val opened = mutableListOf<String>()
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // Only start tags matter; text, end tags and other events are skipped.
            if (parser.eventType != XmlPullParser.START_TAG) continue
            if (parser.name == "shortcut") label = context.getString(parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "shortcutShortLabel", 0))
            if (parser.name != "intent") continue
            // Builds the Intent from the current intent tag's attributes.
            val intent = Intent.parseIntent(context.resources, parser, parser)
            assertEquals(ShortcutWrapperActivity::class.java.name, context.packageManager.resolveActivity(intent, 0)?.activityInfo?.name)
            val activity = Robolectric.buildActivity(ShortcutWrapperActivity::class.java, intent).setup().get()
            val editor = waitFor { (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as? NoteFragment)?.view }
            waitFor { editor.findText(label) }
            opened += label
        }
        // The two labels must match the create-task and create-note screen titles, in that order.
        assertEquals(listOf(R.string.create_task_screen_title, R.string.create_note_screen_title).map { context.getString(it) }, opened)
    }
}
