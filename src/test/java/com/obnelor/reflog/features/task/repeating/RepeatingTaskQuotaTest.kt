package com.obnelor.reflog.features.task.repeating

import android.content.Context
import android.content.Intent
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.core.db.repository.DbRepeatingTaskRepository
import com.obnelor.reflog.features.reminders.waitUntil
import com.obnelor.reflog.features.task.repeating.details.RepeatingTaskFragment
import com.obnelor.reflog.features.task.repeating.list.RepeatingTaskListFragment
import com.obnelor.reflog.trial.TrialPreferences
import com.xiayihui.tools.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
class RepeatingTaskQuotaTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun fourthRepeatingTaskIsRefusedWithoutPurchase() {
        // the app's start began the 15-day trial, which allows everything: let it have ended
        TrialPreferences(context).setStartDate(LocalDate.now().minusDays(TrialPreferences.TRIAL_DAYS.toLong()))
        val repository = DbRepeatingTaskRepository.create()
        runBlocking {
            repeat(3) { repository.createTask(createDefault().copy(title = "Task $it"), emptySet()) }
        }

        // the list is opened by its deep link (the route table restores only a few screens from history)
        val intent = Intent(context, MainActivity::class.java).putExtra("deeplink", "taskito://repeating_tasks")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        waitUntil { activity.supportFragmentManager.fragments.any { it is RepeatingTaskListFragment && it.view != null } }
        val list = activity.supportFragmentManager.fragments.first { it is RepeatingTaskListFragment }
        // the list has loaded its three tasks before the button is used
        waitUntil { list.requireView().findViewById<View>(R.id.recyclerview).let { it.visibility == View.VISIBLE } }

        list.requireView().findViewById<View>(R.id.add_cta).performClick()
        waitUntil { true }

        assertTrue(activity.supportFragmentManager.fragments.none { it is RepeatingTaskFragment })
    }
}
