package com.obnelor.reflog.features.task.repeating

import android.content.Context
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.core.db.repository.DbRepeatingTaskRepository
import com.obnelor.reflog.features.reminders.waitUntil
import com.obnelor.reflog.features.task.repeating.details.RepeatingTaskFragment
import com.obnelor.reflog.features.task.repeating.list.RepeatingTaskListFragment
import com.obnelor.reflog.features.task.repeating.list.RepeatingTaskListScreen
import com.xiayihui.tools.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RepeatingTaskQuotaTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun fourthRepeatingTaskIsRefusedWithoutPurchase() {
        val repository = DbRepeatingTaskRepository.create()
        runBlocking {
            repeat(3) { repository.createTask(createDefault().copy(title = "Task $it"), emptySet()) }
        }

        val activity = Robolectric.buildActivity(MainActivity::class.java, MainActivity.intentFor(context, RepeatingTaskListScreen())).setup().get()
        waitUntil { activity.supportFragmentManager.fragments.any { it is RepeatingTaskListFragment && it.view != null } }
        val list = activity.supportFragmentManager.fragments.first { it is RepeatingTaskListFragment }
        // the list has loaded its three tasks before the button is used
        waitUntil { list.requireView().findViewById<View>(R.id.recyclerview).let { it.visibility == View.VISIBLE } }

        list.requireView().findViewById<View>(R.id.add_cta).performClick()
        waitUntil { true }

        assertTrue(activity.supportFragmentManager.fragments.none { it is RepeatingTaskFragment })
    }
}
