package com.obnelor.reflog.features.purchases

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.obnelor.reflog.orders.OrderManager
import com.obnelor.reflog.trial.TrialPreferences
import com.xiayihui.tools.R

/**
 * Decides whether a paid feature may be used: within its free quota (the caller's condition),
 * with an order or entitlement covering its add-on, or while the free trial runs. Otherwise it
 * shows the add-on's prompt, whose button leads to the purchases screen.
 */
class FeatureGuard private constructor(private val context: Context) {

    private val orders = OrderManager.instance
    private val trial = TrialPreferences(context)

    /** Bought (order or entitlement) or in the free trial. */
    fun isUnlocked(prompt: AddOnPrompt): Boolean =
        isPurchased(prompt) || trial.isTrialActive()

    fun isPurchased(prompt: AddOnPrompt): Boolean = orders.isUnlocked(prompt.addOn)

    /** Not bought and the trial is over: what the trial gave is locked again. */
    fun isLocked(prompt: AddOnPrompt): Boolean = !isPurchased(prompt) && trial.isTrialExpired()

    fun isAllowed(prompt: AddOnPrompt, withinFreeLimit: Boolean = false): Boolean =
        withinFreeLimit || isUnlocked(prompt)

    fun isAvailable(prompt: AddOnPrompt, withinFreeLimit: Boolean = false): Boolean =
        isAllowed(prompt, withinFreeLimit)

    /** Runs onAllowed when allowed; otherwise shows the prompt, whose button runs onUpgrade. */
    fun checkFeature(view: View?, prompt: AddOnPrompt, withinFreeLimit: Boolean,
                     onAllowed: () -> Unit, onUpgrade: () -> Unit) {
        if (isAllowed(prompt, withinFreeLimit)) {
            onAllowed()
        } else {
            showPrompt(view?.context ?: context, prompt, onUpgrade = onUpgrade)
        }
    }

    /** Hands the unlock status (bought or in the trial) to the callback. */
    fun checkFeature(prompt: AddOnPrompt, onResult: (Boolean) -> Unit) {
        onResult(isUnlocked(prompt))
    }

    fun checkAccess(prompt: AddOnPrompt, onResult: (Boolean) -> Unit) = checkFeature(prompt, onResult)

    /**
     * checkFeature under the timeline's names: onProCtaClick goes on to the feature, onWatchAd to
     * the purchases screen. The app shows no ads, so onAdSuccess is never reached.
     */
    fun checkAccess(view: View?, prompt: AddOnPrompt, withinFreeLimit: Boolean,
                    onProCtaClick: () -> Unit, onWatchAd: () -> Unit, onAdSuccess: () -> Unit = {}) =
        checkFeature(view, prompt, withinFreeLimit, onAllowed = onProCtaClick, onUpgrade = onWatchAd)

    fun checkAndRun(view: View?, prompt: AddOnPrompt, withinFreeLimit: Boolean, task: () -> Unit, upgrade: () -> Unit) =
        checkFeature(view, prompt, withinFreeLimit, onAllowed = task, onUpgrade = upgrade)

    /**
     * For screens that open over the quota: nothing when allowed; otherwise the prompt, whose
     * button runs actionGetPremium and whose dismissal runs actionNoThanks.
     */
    fun showQuotaGuard(view: View?, prompt: AddOnPrompt, withinFreeLimit: Boolean, onShown: () -> Unit,
                       quotaStyle: Any? = null, actionGetPremium: () -> Unit, actionNoThanks: () -> Unit) {
        if (isAllowed(prompt, withinFreeLimit)) {
            return
        }
        onShown()
        showPrompt(view?.context ?: context, prompt, onUpgrade = actionGetPremium, onDismiss = actionNoThanks)
    }

    /** Bought: onAllow. In the trial: onSkipContinue. Otherwise the prompt leads to onLimitReached. */
    fun guard(view: View?, prompt: AddOnPrompt, onAllow: () -> Unit, onLimitReached: () -> Unit, onSkipContinue: () -> Unit) {
        when {
            isPurchased(prompt) -> onAllow()
            trial.isTrialActive() -> onSkipContinue()
            else -> showPrompt(view?.context ?: context, prompt, onUpgrade = onLimitReached)
        }
    }

    fun guard(fragment: Fragment, addOn: AddOnPrompt, condition: Boolean, onAllow: () -> Unit, onBlock: () -> Unit) =
        checkFeature(fragment.view, addOn, condition, onAllowed = onAllow, onUpgrade = onBlock)

    /** locked: the item needs the add-on. Dismissing the prompt runs onDismissed. */
    fun requestAccess(activity: Activity, prompt: AddOnPrompt, locked: Boolean, onUnlocked: () -> Unit,
                      onLocked: () -> Unit, onDismissed: () -> Unit) {
        if (isAllowed(prompt, !locked)) {
            onUnlocked()
        } else {
            showPrompt(activity, prompt, onUpgrade = onLocked, onDismiss = onDismissed)
        }
    }

    private fun showPrompt(context: Context, prompt: AddOnPrompt, onUpgrade: () -> Unit, onDismiss: () -> Unit = {}) {
        var upgrading = false
        val title = if (trial.isTrialExpired()) R.string.feature_guard_dialog_free_trial_ended else prompt.addOn.titleRes
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setPositiveButton(R.string.feature_guard_dialog_positive_cta) { _, _ ->
                upgrading = true
                onUpgrade()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener { if (!upgrading) onDismiss() }
        prompt.contentRes?.let { builder.setMessage(it) }
        builder.show()
    }

    object Factory {
        fun create(context: Context): FeatureGuard = FeatureGuard.create(context)
    }

    object FeatureGuardFactory {
        fun create(context: Context): FeatureGuard = FeatureGuard.create(context)
    }

    /** Makes the guard's stores ready before a screen reads them. */
    object Initializer {
        fun initialize(context: Context) {
            create(context)
        }
    }

    companion object {
        fun create(context: Context): FeatureGuard = FeatureGuard(context)

        fun get(context: Context): FeatureGuard = create(context)
    }
}
