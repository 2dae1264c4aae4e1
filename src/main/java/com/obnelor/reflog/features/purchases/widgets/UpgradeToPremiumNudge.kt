/*
 * Shows at most one premium upsell dialog per call, and only to users with no entitlement and no
 * orders. The free-trial-expired dialog is tried first and the generic upgrade nudge second. Each
 * try checks its conditions, then schedules the dialog 100 ms later. The delayed show checks
 * canShowUi again, so a dialog reported as scheduled may still be skipped. Choosing upgrade in
 * either dialog pushes the purchase screen.
 */
package com.obnelor.reflog.features.purchases.widgets

import app.ui.util.literalText
import app.ui.util.resourceText
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.orders.OrderManager
import com.obnelor.reflog.datetime.withDelay
import com.obnelor.reflog.experiment.Experiment
import com.obnelor.reflog.experiment.ExperimentManager
import com.obnelor.reflog.features.purchases.PurchaseRouter
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import com.obnelor.reflog.features.user.preferences.UserPreferences
import com.obnelor.reflog.trial.TrialPreferences
import com.obnelor.reflog.widgets.onboarding.OnboardingCardData
import com.obnelor.reflog.widgets.onboarding.OnboardingDialogs
import com.xiayihui.tools.R

object UpgradeToPremiumNudge {
    /**
     * Returns true only when a trial exists, it has expired, and the "free_trial_ended_info" flag
     * is not yet set. Returning true stops the caller from also trying the upgrade nudge.
     */
    private fun tryShowFreeTrialExpired(fragment: BaseFragment, prefs: UserPreferences): Boolean {
        val trialPreferences = TrialPreferences(fragment.requireContext())

        return if (!trialPreferences.hasTrial()
            || !trialPreferences.isTrialExpired()
            || prefs.getBoolean("free_trial_ended_info")) {
            false
        } else {
            withDelay(100) {
                showFreeTrialExpired(fragment, prefs)
            }
            true
        }
    }

    private fun tryShowUpgradeNudge(fragment: BaseFragment, prefs: UserPreferences): Boolean {
        val launchCount = prefs.getLaunchCount()
        // A stored count is read, and it can be absent.
        val showCount = prefs.getIntOrNull("upgrade_to_premium_nudge")

        // The nudge is blocked when the app has launched 5 times or fewer, when a stored count is
        // 8 or less, or when the experiment value is anything but 1. For example, a 6th launch
        // with no stored count and experiment value 1 passes.
        return if (launchCount <= 5
            || (showCount != null && showCount <= 8)
            || ExperimentManager.getInstance().logAndGetExperimentValue(Experiment.UPGRADE_TO_PREMIUM_NUDGE) != 1L) {
            false
        } else {
            withDelay(100) {
                showUpgradeNudge(fragment, prefs)
            }
            true
        }
    }

    private fun showFreeTrialExpired(fragment: BaseFragment, prefs: UserPreferences) {
        if (!fragment.canShowUi()) {
            return
        }
        // The flag is written before the dialog opens, so this dialog is shown once even if the
        // user dismisses it.
        prefs.putBoolean("free_trial_ended_info", true)
        val data = OnboardingCardData(
            title = resourceText(R.string.feature_guard_dialog_free_trial_ended),
            body = resourceText(R.string.premium_encouragement_2),
            drawable = R.drawable.ic_undraw_unlock_24mb,
            positiveText = resourceText(R.string.upgrade_to_premium),
            negativeText = literalText("")
        )

        // The callback's boolean is true for the positive choice. The screen may be null, in which
        // case no navigation happens.
        OnboardingDialogs.show(fragment.requireContext(), data) {
            if (it) {
                fragment.screen?.pushTo(PurchaseRouter.createScreen())
            }
        }
    }

    private fun showUpgradeNudge(fragment: BaseFragment, prefs: UserPreferences) {
        if (!fragment.canShowUi()) {
            return
        }

        // Showing the nudge clears the stored count, so the next check reads it as absent.
        prefs.removeKey("upgrade_to_premium_nudge")
        val data = OnboardingCardData(
            title = resourceText(R.string.premium_nudge_title),
            body = resourceText(R.string.premium_encouragement_2),
            drawable = R.drawable.ic_undraw_stepping_up_g6oo,
            positiveText = resourceText(R.string.upgrade_to_premium),
            negativeText = literalText("")
        )

        OnboardingDialogs.show(fragment.requireContext(), data) {
            if (it) {
                fragment.screen?.pushTo(PurchaseRouter.createScreen())
            }
        }
    }

    fun checkAndShowNudges(fragment: BaseFragment) {
        // Users with any entitlement or order return here before any preference is read.
        if (OrderManager.getInstance().hasNoEntitlementAndOrders().not()) {
            return
        }

        val journeyTracker = UserJourneyTracker.getInstance()
        // The journey tracker is passed as the UserPreferences for both checks, so their flags and
        // counts are read from and written to it.
        if (tryShowFreeTrialExpired(fragment, journeyTracker)) {
            return
        }

        if (tryShowUpgradeNudge(fragment, journeyTracker)) {
            return
        }
    }
}
