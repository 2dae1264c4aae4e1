package com.obnelor.reflog.features.settings.task

import android.app.Dialog
import com.obnelor.reflog.features.settings.clickInLatestDialog
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.start.clickText
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.idle
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TaskSettingsStartTest {

    @Test
    fun theDefaultTimeChosenIsShownAndStored() {
        val activity = startApp("taskito://settings/task").get()
        activity.clickText(activity.getString(R.string.h1_default_time))
        val currentTime = activity.getString(R.string.task_default_time_option_current_time)
        clickInLatestDialog(currentTime)

        waitFor { activity.window.decorView.findText(currentTime) }
        assertEquals(TaskDefaultTimeOption.CURRENT_TIME, SharedPreferencesSettings.getInstance().getTaskDefaultTime("timeline"))
    }
}
