/*
 * Asks the user for an app review when a banner notification arrives while the timeline is the top
 * screen. show() subscribes to Banners and keeps the activity only through a weak reference. When
 * notified, it runs and clears the stored dismiss function and, depending on the
 * IN_APP_REVIEW_FLOW experiment value, starts the Play in-app review flow or shows a rate banner
 * whose positive button opens the Play Store. Both paths remove the in_app_review_flow_started
 * key, the in-app path only after its request succeeds.
 */
package com.obnelor.reflog.features.user.review

import app.ui.util.resourceText
import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.AnalyticsEvent2
import com.obnelor.reflog.analytics.Banners
import com.obnelor.reflog.base.BaseActivity
import com.obnelor.reflog.experiment.ExperimentFeature
import com.obnelor.reflog.experiment.ExperimentManager
import com.obnelor.reflog.datetime.openPlayStore
import com.obnelor.reflog.features.timeline.TimelineScreen
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import com.obnelor.reflog.widgets.onboarding.OnboardingCardData
import com.obnelor.reflog.widgets.onboarding.OnboardingDialogs
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.xiayihui.tools.R
import java.lang.ref.WeakReference

class ReviewPrompter {

    private var reviewManager: ReviewManager? = null
    /**
     * Function returned by Banners.subscribe; runAndClearDismiss invokes it once and then nulls
     * it.
     */
    private var dismissAction: (() -> Unit)? = null

    private fun showRateBanner(activity: BaseActivity) {
        val data = OnboardingCardData(
                resourceText(R.string.banner_rate_app_title),
                resourceText(R.string.banner_rate_app_content),
                null,
                resourceText(R.string.banner_rate_app_cta),
                resourceText(R.string.banner_dismiss_cta))

        Analytics.track(AnalyticsEvent2.reviewBannerShown())

        OnboardingDialogs.show(activity, data) { isPositive ->
            if (isPositive) {
                openPlayStore(activity)
            }
        }

        UserJourneyTracker.getInstance().removeKey("in_app_review_flow_started")
    }

    private fun chooseFlow(activity: BaseActivity) {
        val feature = ExperimentManager.getInstanceLazy().getFeatureValue(ExperimentFeature.IN_APP_REVIEW_FLOW)
        // Variant 1 uses the Play in-app review flow, everything else shows the rate banner.
        if (feature == 1L) {
            launchReviewFlow(activity)
        } else {
            showRateBanner(activity)
        }
    }

    private fun launchReviewFlow(activity: BaseActivity) {
        val manager = reviewManager ?: ReviewManagerFactory.create(activity)
        manager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Analytics.track(AnalyticsEvent2.reviewFlowCompleted())
                val reviewInfo = task.result
                // The key is removed only once a review flow was obtained; a failed request leaves
                // it in place.
                manager.launchReviewFlow(activity, reviewInfo)
                UserJourneyTracker.getInstance().removeKey("in_app_review_flow_started")
            }
        }
    }

    private fun runAndClearDismiss() {
        dismissAction?.invoke()
        dismissAction = null
    }

    fun show(activity: BaseActivity) {
        // Any earlier subscription's function is run first, so only the latest one is kept.
        runAndClearDismiss()

        // The weak reference keeps the subscription from holding the activity alive; if it was
        // collected, the notification does nothing.
        val activityRef = WeakReference(activity)
        dismissAction = Banners.getInstance().subscribe {
            runAndClearDismiss()
            val current = activityRef.get()
            // If the timeline is not on top, this notification still ran the dismiss function but
            // shows no prompt.
            if (current != null && current.getTopScreen() is TimelineScreen) {
                chooseFlow(current)
            }
        }
    }
}
