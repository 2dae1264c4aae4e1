/*
 * Reports whether calendar sync may run by combining three checks: the calendar add-on, the user's
 * sync setting and the READ_CALENDAR runtime permission.
 */
package com.obnelor.reflog.features.calendar.sync

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.obnelor.reflog.features.purchases.AddOnPrompt
import com.obnelor.reflog.features.purchases.FeatureGuard
import com.obnelor.reflog.settings.SharedPreferencesSettings

class CalendarSyncEnabledChecker(private val context: Context) {
    private val purchases: FeatureGuard = FeatureGuard.Factory.create(context)
    private val settings = SharedPreferencesSettings.getInstance()

    /**
     * All three checks run on every call before they are combined, and the result is true only
     * when each one passes.
     */
    suspend fun checkCalendarEnabledAndPermission(): Boolean {
        val available = purchases.isAvailable(AddOnPrompt.CALENDAR, false)
        val allowed = settings.isCalendarSyncEnabled()
        val permission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED

        return available && allowed && permission
    }
}
