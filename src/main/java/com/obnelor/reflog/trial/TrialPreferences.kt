package com.obnelor.reflog.trial

import android.content.Context
import org.threeten.bp.LocalDate

/** When the free trial started (an epoch day) and how long it runs. */
class TrialPreferences(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences("free_trial", Context.MODE_PRIVATE)

    fun hasTrial(): Boolean = prefs.contains(KEY_START)

    fun getStartDate(): LocalDate? =
        if (hasTrial()) LocalDate.ofEpochDay(prefs.getLong(KEY_START, 0)) else null

    fun setStartDate(date: LocalDate) {
        prefs.edit().putLong(KEY_START, date.toEpochDay()).apply()
    }

    /** Days of the trial still to run, counting today; null without a trial, 0 once it ended. */
    fun daysRemaining(today: LocalDate = LocalDate.now()): Int? {
        val start = getStartDate() ?: return null
        val used = today.toEpochDay() - start.toEpochDay()
        return maxOf(0L, TRIAL_DAYS - used).toInt()
    }

    fun isTrialActive(today: LocalDate = LocalDate.now()): Boolean = (daysRemaining(today) ?: 0) > 0

    fun isTrialExpired(today: LocalDate = LocalDate.now()): Boolean = hasTrial() && !isTrialActive(today)

    companion object {
        const val TRIAL_DAYS = 15
        private const val KEY_START = "trial_start_epoch_day"
    }
}
