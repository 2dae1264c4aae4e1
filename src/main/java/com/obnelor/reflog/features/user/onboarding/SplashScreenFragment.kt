/*
 * Shows the onboarding splash layout, fades its title, five items and call-to-action in one after
 * another, and then leads on to the timeline. Tapping the call-to-action, or a pop request once
 * the fades have all started, tracks onboarding completion with the journey's onboarding version
 * and replaces this screen with TimelineScreen. The screen itself is never popped.
 */
package com.obnelor.reflog.features.user.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.util.fadeIn
import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.AnalyticsEvent2
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.features.timeline.TimelineScreen
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import com.xiayihui.tools.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashScreenFragment: BaseFragment() {

    /**
     * Set only after the call-to-action's fade has started; until then pop requests do nothing.
     */
    private var animationsDone = false

    override fun getScreenName(): String {
        return "splash screen"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.splash_screen_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        launch {
            delay(400)

            // Each pair is a view id and the pause after starting its fade: with the first 400 ms,
            // the title's 600 ms and five items at 800 ms, the call-to-action starts fading after
            // 400 + 600 + 5 × 800 = 5000 ms.
            val ids = listOf(
                    R.id.title to 600,
                    R.id.item_1 to 800,
                    R.id.item_2 to 800,
                    R.id.item_3 to 800,
                    R.id.item_4 to 800,
                    R.id.item_5 to 800,
                    R.id.cta to 1)

            for (pair in ids) {
                animateViewById(view, pair.first)
                delay(pair.second.toLong())
            }

            animationsDone = true
        }

        view.findViewById<View>(R.id.cta).setOnClickListener {
            navigateToNext()
        }
    }

    override fun isPopEnabled(): Boolean {
        if (animationsDone) {
            navigateToNext()
        }

        // Returning false blocks the default pop, even when navigation to the timeline was just
        // started.
        return false
    }

    private fun navigateToNext() {
        Analytics.track(AnalyticsEvent2.onboardingCompleted(UserJourneyTracker.getInstance().getOnboardingVersion()))

        this.getScreen()?.replaceWith(TimelineScreen(), false)
    }

    private fun animateViewById(view: View, id: Int) {
        val target = view.findViewById<View>(id)
        fadeIn(target, 300)
    }

    override fun getSubtitle(context: Context): String {
        return ""
    }
}
