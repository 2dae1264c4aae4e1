package com.obnelor.reflog.features.shortcuts

import android.content.Intent
import androidx.work.testing.WorkManagerTestInitHelper
import com.obnelor.reflog.features.note.NoteFragment
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ShortcutWrapperActivityTest {

    @Test
    fun taskShortcutOpensTheTaskEditor() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
        val intent = Intent(RuntimeEnvironment.getApplication(), ShortcutWrapperActivity::class.java).putExtra("shortcut_type", "task")
        val activity = Robolectric.buildActivity(ShortcutWrapperActivity::class.java, intent).setup().get()

        val editor = waitFor { (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as? NoteFragment)?.view }
        waitFor { editor.findText(activity.getString(R.string.create_task_screen_title)) }
    }
}
