package com.obnelor.reflog.features.purchases

import app.ui.util.showChild
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.features.purchases.widgets.FreeQuotaContent
import com.obnelor.reflog.features.purchases.widgets.FreeQuotaMessageComponent
import com.obnelor.reflog.trial.FreeTrialManager
import com.obnelor.reflog.widgets.LazyView
import com.xiayihui.tools.R

/**
 * The free-quota / free-trial banner of a paid feature's screen. It shows while the feature's
 * add-on is not bought; during the trial it shows the days left. refresh() re-reads both.
 */
class FreemiumMessageHelper(
    private val featureGuard: FeatureGuard,
    private val trialManager: FreeTrialManager,
    private val featureType: AddOnPrompt
) {
    private var purchased = featureGuard.isPurchased(featureType)
    private var trialActive = trialManager.isTrialActive()
    private var trialDays = trialManager.daysRemaining()

    fun refresh() {
        purchased = featureGuard.isPurchased(featureType)
        trialActive = trialManager.isTrialActive()
        trialDays = trialManager.daysRemaining()
    }

    val isQuotaVisible: Boolean
        get() = !purchased

    fun shouldShowMessage(): Boolean = isQuotaVisible

    fun shouldShowFreeQuota(): Boolean = isQuotaVisible

    fun isFreemium(): Boolean = isQuotaVisible

    fun isFreeTrialActive(): Boolean = !purchased && trialActive

    /** Days of the trial left while it runs; null otherwise. */
    fun trialDaysLeft(): Int? = if (isFreeTrialActive()) trialDays else null

    fun getFreeTrialDays(): Int? = trialDaysLeft()

    /**
     * For features without a count (themes, calendar): the trial meter with its days left; once the
     * trial ended, only the message that says so, without the meter. Its button opens the
     * purchases screen. Hidden once bought.
     */
    fun showMessage(fragment: BaseFragment, component: LazyView<FreeQuotaMessageComponent>) {
        if (!isQuotaVisible) {
            component.setVisible(false)
            return
        }
        val content = FreeQuotaContent.freeTrialContent(fragment.requireContext(), trialDaysLeft() ?: 0)
        component.setVisible(true)
        component.get().bindContent(content) {
            fragment.screen?.pushTo(PurchaseRouter.createScreen(featureType))
        }
        component.get().showChild(R.id.progress_container, isFreeTrialActive())
    }

    fun bind(fragment: BaseFragment, component: LazyView<FreeQuotaMessageComponent>) = showMessage(fragment, component)

    fun onDestroy() {
        // Nothing is held beyond the screen: the guard and trial manager read their stores.
    }
}
