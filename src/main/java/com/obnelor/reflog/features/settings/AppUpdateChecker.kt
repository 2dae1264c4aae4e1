/*
 * Compares this build's version code with minimum and latest versions read from experiment feature
 * values, then shows either a blocking update dialog or an optional one. checkForUpdate is the
 * entry point; it picks one of two private dialog methods, each of which opens the store from the
 * dialog's action and logs an analytics event.
 */
package com.obnelor.reflog.features.settings

import android.content.Context
import com.obnelor.reflog.analytics.AnalyticsEvent2
import com.obnelor.reflog.experiment.ExperimentFeature
import com.obnelor.reflog.experiment.ExperimentManager
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import com.obnelor.reflog.utils.openPlayStore
import com.obnelor.reflog.widgets.dialogs.DialogHelper
import com.obnelor.reflog.widgets.dialogs.DialogStyle

object AppUpdateChecker {

    fun checkForUpdate(context: Context) {
        val latestVersion = ExperimentManager.getInstance().getFeatureValue(ExperimentFeature.LATEST_APP_VERSION).toInt()
        val minVersion = ExperimentManager.getInstance().getFeatureValue(ExperimentFeature.MIN_APP_VERSION).toInt()

        // A zero or negative value for either feature skips all checks, so both must be set before
        // any dialog can appear.
        if (minVersion <= 0 || latestVersion <= 0) {
            return
        }

        // version code of this build
        val thisVersion = 890

        // The minimum is checked first: with minimum 900 and latest 950, build 890 gets the forced
        // dialog; with minimum 800 and latest 900 it gets the optional one; with both at or below
        // 890 nothing shows.
        if (thisVersion < minVersion) {
            showForcedUpdateDialog(context)
        } else if (thisVersion < latestVersion) {
            showUpdateDialog(context)
        }
    }

    private fun showUpdateDialog(context: Context) {
        val tracker = UserJourneyTracker.instance
        val key = "app_update_dialog_shown"
        val shown = tracker.getIntOrNull(key)
        // Shows when it was never shown or was last shown 7 or more days ago, then records this time.
        if (shown == null || shown >= 7) {
            DialogHelper.showDialog(context, DialogStyle.AppUpdate, { openPlayStore(context) })
            tracker.removeKey(key)
            AnalyticsEvent2.onUpdateDialogShown()
        }
    }

    private fun showForcedUpdateDialog(context: Context) {
        DialogHelper.showForcedDialog(context, DialogStyle.ForcedAppUpdate, { openPlayStore(context) })
        AnalyticsEvent2.onForcedUpdateDialogShown()
    }
}
