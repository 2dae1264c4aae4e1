/*
 * Each method makes exactly one Firebase call and keeps no state, so calls reach Firebase in the
 * order the bus delivers them.
 */
package com.obnelor.reflog.tracking

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.obnelor.reflog.analytics.AnalyticsEvent

/**
 * Events, user properties and screens go to Firebase Analytics; log lines and exceptions to
 * Crashlytics.
 */
class FirebaseEventListener(
    private val analytics: FirebaseAnalytics,
    private val crashlytics: FirebaseCrashlytics
) : EventListener {

    override fun onEvent(event: AnalyticsEvent) {
        // The event's name becomes the Analytics event name, and its parameters come from
        // toBundle.
        analytics.logEvent(event.name, event.toBundle())
    }

    override fun onUserProperty(name: String, value: String?) {
        analytics.setUserProperty(name, value)
    }

    override fun onScreen(screenName: String, screenClass: String) {
        // A screen becomes the standard screen_view event, with the name and class as its
        // parameters, built through AnalyticsEvent.bundleOf.
        analytics.logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            AnalyticsEvent.bundleOf(
                mapOf(
                    FirebaseAnalytics.Param.SCREEN_NAME to screenName,
                    FirebaseAnalytics.Param.SCREEN_CLASS to screenClass
                )
            )
        )
    }

    override fun onMessage(message: String) {
        crashlytics.log(message)
    }

    override fun onException(throwable: Throwable) {
        crashlytics.recordException(throwable)
    }
}
