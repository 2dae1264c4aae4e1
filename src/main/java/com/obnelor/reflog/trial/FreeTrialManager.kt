package com.obnelor.reflog.trial

import android.content.Context
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.AnalyticsEvent
import org.threeten.bp.LocalDate

/**
 * The 15-day free trial of the add-ons. It starts the first time a screen with paid features
 * makes a FreeTrialManager and runs out after 15 days; it never starts again.
 */
class FreeTrialManager(context: Context) {

    private val prefs = TrialPreferences(context)

    init {
        if (!prefs.hasTrial()) {
            prefs.setStartDate(LocalDate.now())
        }
    }

    fun isTrialActive(): Boolean = prefs.isTrialActive()

    fun isTrialExpired(): Boolean = prefs.isTrialExpired()

    /** Days left including today; 0 once the trial ended. */
    fun daysRemaining(): Int? = prefs.daysRemaining()

    fun getTrialDays(): Int = TrialPreferences.TRIAL_DAYS

    fun logTrialStatus() {
        val status = if (isTrialActive()) "active" else "expired"
        Analytics.log(AnalyticsEvent("free_trial_$status"))
    }

    companion object {
        private val lazyInstance by lazy { FreeTrialManager(ReflogApp.requireInstance()) }

        fun getLazyInstance(): FreeTrialManager = lazyInstance
    }
}
