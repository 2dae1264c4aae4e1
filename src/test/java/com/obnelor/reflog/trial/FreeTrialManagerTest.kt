package com.obnelor.reflog.trial

import org.robolectric.RuntimeEnvironment
import android.content.Context
import com.obnelor.reflog.features.purchases.AddOnPrompt
import com.obnelor.reflog.features.purchases.FeatureGuard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
class FreeTrialManagerTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun trialCountsItsDaysThenEnds() {
        val trial = FreeTrialManager(context)
        val prefs = TrialPreferences(context)
        val guard = FeatureGuard.create(context)

        assertEquals(15, trial.daysRemaining())
        assertTrue(trial.isTrialActive())
        assertTrue(guard.isAllowed(AddOnPrompt.ORGANIZER))

        prefs.setStartDate(LocalDate.now().minusDays(14))
        assertEquals(1, trial.daysRemaining())
        assertTrue(trial.isTrialActive())

        prefs.setStartDate(LocalDate.now().minusDays(15))
        assertEquals(0, trial.daysRemaining())
        assertFalse(trial.isTrialActive())
        assertTrue(prefs.isTrialExpired())
        assertTrue(guard.isLocked(AddOnPrompt.ORGANIZER))
        assertFalse(guard.isAllowed(AddOnPrompt.ORGANIZER))

        // A trial runs once: a new manager does not start another.
        assertFalse(FreeTrialManager(context).isTrialActive())
    }
}
