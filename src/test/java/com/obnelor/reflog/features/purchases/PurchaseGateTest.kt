/*
 * Checks FeatureGuard on a plain Activity with the trial set 20 days back and nothing bought. A
 * refused feature shows an AlertDialog, and its positive button runs onUpgrade, which here builds
 * the purchases screen for the add-on. clickUpgrade reads the latest alert dialog, so it must
 * follow checkFeature.
 */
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
    /**
     * onUpgrade sets this. If it is still null, the cast in assertLedToPurchases fails.
     */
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
        // Idling lets the work posted by the click run, so onUpgrade has set opened before the
        // assertion.
        ShadowLooper.idleMainLooper()
    }

    private fun assertLedToPurchases(addOn: AddOn) {
        val path = opened as PurchasesListPath
        // skus must be exactly the one add-on asked for.
        assertEquals(listOf(addOn), path.skus)
    }

    @Test
    fun fourthBoardListIsRefusedAndLeadsToPurchases() {
        val lists = 3
        // The third argument is the allow condition: with 3 lists, lists < 3 is false, so the
        // fourth list is refused and the dialog appears.
        guard.checkFeature(null, AddOnPrompt.ORGANIZER, lists < 3,
            onAllowed = { throw AssertionError("a fourth list is not free") },
            onUpgrade = { opened = PurchaseRouter.createScreen(AddOnPrompt.ORGANIZER) })
        clickUpgrade()
        assertLedToPurchases(AddOn.ORGANIZER)
    }

}
