/*
 * Starts the app on purchase-related links and checks what the user sees: the add-ons screen with
 * no store, the trial meter on the themes screen as the trial ages, and an entitlement from a stub
 * server unlocking repeating tasks. trialStartedDaysAgo rewrites the stored trial start, and each
 * meterOnThemes call starts a new activity so the meter is read again. The server test points
 * ServerConfig at the stub through a system property and clears it in finally.
 */
package com.obnelor.reflog.features.purchases

import android.os.Looper
import android.view.View
import com.obnelor.reflog.core.db.repository.DbRepeatingTaskRepository
import com.obnelor.reflog.core.networking.AccountApi
import com.obnelor.reflog.core.networking.ServerConfig
import com.obnelor.reflog.features.task.repeating.createDefault
import com.obnelor.reflog.features.task.repeating.details.RepeatingTaskFragment
import com.obnelor.reflog.features.task.repeating.list.RepeatingTaskListFragment
import com.obnelor.reflog.features.user.UserSessionStore
import com.obnelor.reflog.orders.OrderManager
import com.obnelor.reflog.start.findText
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.topFragment
import com.obnelor.reflog.start.visibleTexts
import com.obnelor.reflog.start.waitFor
import com.obnelor.reflog.stubserver.StubServer
import com.obnelor.reflog.trial.TrialPreferences
import com.xiayihui.tools.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.LocalDate
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PurchasesStartTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * This sets the trial start to today minus days; the assertions below expect 14 to leave one
     * day.
     */
    private fun trialStartedDaysAgo(days: Long) = TrialPreferences(context).setStartDate(LocalDate.now().minusDays(days))

    @Test
    fun thePurchasesScreenOpensUnpaid() {
        val activity = startApp("taskito://add_ons").get()
        val screen = waitFor { (activity.topFragment() as? PurchasesListFragment)?.view }

        // no store to bind to here: the screen says so and nothing is owned
        waitFor { screen.findText(activity.getString(R.string.h1_store_unavailable)) }
        assertTrue(OrderManager.instance.hasNoEntitlementAndOrders())
    }

    @Test
    fun theTrialCountsItsDaysThenEnds() {
        fun meterOnThemes(): List<String> {
            val activity = startApp("taskito://themes").get()
            // The test waits until free_quota is visible and then reads its texts in view order.
            val quota = waitFor { activity.topFragment()?.view?.findViewById<View>(R.id.free_quota)?.takeIf { it.visibility == View.VISIBLE } }
            return quota.visibleTexts().dropLast(1) // the last is the upgrade button
        }
        // the app's start began the trial; the meter counts its days left
        assertEquals(listOf("Free trial ends in 15 days", "15"), meterOnThemes())
        trialStartedDaysAgo(14)
        // Fourteen days in, 15 − 14 = 1 day is left, and the sentence keeps "days" even for one.
        assertEquals(listOf("Free trial ends in 1 days", "1"), meterOnThemes())
        // once it ended, the message says so and no count of 0 stands beside it
        trialStartedDaysAgo(15)
        // Fifteen days in, no days are left, so only the ended message remains.
        assertEquals(listOf(context.getString(R.string.feature_guard_dialog_free_trial_ended)), meterOnThemes())
    }

    @Test
    fun anEntitlementSetOnTheServerComesThroughConfigAndUnlocks() {
        val server = StubServer().start()
        // The property is set before the app starts, so the app's requests go to the stub.
        System.setProperty(ServerConfig.PROPERTY, server.baseUrl)
        try {
            trialStartedDaysAgo(15)
            val repository = DbRepeatingTaskRepository.create()
            // Three repeating tasks are stored, with the trial already over.
            runBlocking { repeat(3) { repository.createTask(createDefault().copy(title = "Task $it"), emptySet()) } }
            // The test signs out first so that register opens a session for this account.
            UserSessionStore.getInstance().signOut(false)
            assertTrue(AccountApi.register("eve@example.com", "secret12").isSuccess)
            // The stub gives the registered account entitlement level 2 with repeating_tasks.
            server.setEntitlement("eve@example.com", 2, listOf("repeating_tasks"))

            val activity = startApp("taskito://repeating_tasks").get()
            // the start fetches /config after its short deferral
            waitFor {
                // Each attempt advances 200 ms, so the deferred config fetch can run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
                OrderManager.instance.getEntitlement().takeIf { it == 2 }
            }
            // The list counts as ready once its recyclerview is visible.
            val list = waitFor { (activity.topFragment() as? RepeatingTaskListFragment)?.view?.takeIf { it.findViewById<View>(R.id.recyclerview).visibility == View.VISIBLE } }
            list.findViewById<View>(R.id.add_cta).performClick()

            // RepeatingTaskFragment on top shows that adding a task was allowed.
            waitFor { activity.topFragment() as? RepeatingTaskFragment }
        } finally {
            // This runs even when an assertion fails, so the stub is stopped and the property
            // cleared.
            server.stop()
            System.clearProperty(ServerConfig.PROPERTY)
        }
    }
}
