package com.obnelor.reflog.features.purchases

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import org.robolectric.RuntimeEnvironment
import app.router.Screen
import com.obnelor.reflog.core.networking.AccountApi
import com.obnelor.reflog.core.networking.ServerConfig
import com.obnelor.reflog.core.networking.sync2.SyncState
import com.obnelor.reflog.features.user.UserConfigHelper
import com.obnelor.reflog.features.user.UserSessionStore
import com.obnelor.reflog.orders.OrderManager
import com.obnelor.reflog.stubserver.StubServer
import com.obnelor.reflog.trial.TrialPreferences
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
class PurchaseGateTest {

    private lateinit var activity: Activity
    private lateinit var guard: FeatureGuard
    private var opened: Screen<*>? = null

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Nothing bought, and the free trial is over.
        TrialPreferences(activity).setStartDate(LocalDate.now().minusDays(20))
        guard = FeatureGuard.create(activity)
    }

    private fun clickUpgrade() {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun assertLedToPurchases(addOn: AddOn) {
        val path = opened as PurchasesListPath
        assertEquals(listOf(addOn), path.skus)
    }

    @Test
    fun fourthBoardListIsRefusedAndLeadsToPurchases() {
        val lists = 3
        guard.checkFeature(null, AddOnPrompt.ORGANIZER, lists < 3,
            onAllowed = { throw AssertionError("a fourth list is not free") },
            onUpgrade = { opened = PurchaseRouter.createScreen(AddOnPrompt.ORGANIZER) })
        clickUpgrade()
        assertLedToPurchases(AddOn.ORGANIZER)
    }

    @Test
    fun fourthRepeatingTaskIsRefusedAndLeadsToPurchases() {
        val tasks = 3
        guard.checkAndRun(null, AddOnPrompt.REPEATING_TASKS, tasks < 3,
            task = { throw AssertionError("a fourth repeating task is not free") },
            upgrade = { opened = PurchaseRouter.createScreen(AddOnPrompt.REPEATING_TASKS) })
        clickUpgrade()
        assertLedToPurchases(AddOn.REPEATING_TASKS)
    }

    @Test
    fun paidThemeIsRefusedFreeThemePasses() {
        var applied = false
        guard.requestAccess(activity, AddOnPrompt.THEMES, locked = false, onUnlocked = { applied = true }, onLocked = {}, onDismissed = {})
        assertTrue(applied)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        applied = false
        guard.requestAccess(activity, AddOnPrompt.THEMES, locked = true, onUnlocked = { applied = true },
            onLocked = { opened = PurchaseRouter.createScreen(AddOnPrompt.THEMES) }, onDismissed = {})
        clickUpgrade()
        assertFalse(applied)
        assertLedToPurchases(AddOn.THEMES)
        assertFalse(guard.isAllowed(AddOnPrompt.THEMES, false))
        assertTrue(guard.isAllowed(AddOnPrompt.THEMES, true))
    }

    @Test
    fun entitlementFromTheServerUnlocks() {
        val server = StubServer().start()
        System.setProperty(ServerConfig.PROPERTY, server.baseUrl)
        try {
            UserSessionStore.getInstance().signOut(false)
            assertTrue(AccountApi.register("eve@example.com", "secret12").isSuccess)
            runBlocking { UserConfigHelper.fetchConfig() }
            assertFalse("the server grants nothing of its own", guard.isAllowed(AddOnPrompt.ORGANIZER))

            server.setEntitlement("eve@example.com", 2, listOf("organizer"))
            // The config is fetched at most once a minute: forget when it last was.
            SyncState.timestamps().clearTimestamp("throttle_user_config")
            runBlocking { UserConfigHelper.fetchConfig() }

            assertEquals(2, OrderManager.instance.getEntitlement())
            assertTrue(guard.isAllowed(AddOnPrompt.ORGANIZER))
            assertFalse(guard.isAllowed(AddOnPrompt.THEMES))
        } finally {
            server.stop()
            System.clearProperty(ServerConfig.PROPERTY)
        }
    }
}
