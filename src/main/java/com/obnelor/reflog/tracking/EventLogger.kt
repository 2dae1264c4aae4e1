package com.obnelor.reflog.tracking

import android.app.Activity
import com.obnelor.reflog.analytics.AnalyticsEvent

/**
 * Where the app reports what happens: events, user properties, screens, log lines, errors.
 */
interface EventLogger {

    fun log(event: AnalyticsEvent)

    fun logEvent(event: AnalyticsEvent) = log(event)

    fun setUserProperty(name: String, value: String?)

    fun trackScreen(activity: Activity, screenName: String, screenClass: String)

    fun logMessage(message: String)

    fun debug(message: String) = logMessage(message)

    fun recordException(throwable: Throwable)
}

/**
 * Receives what the EventBus is handed. Every member has an empty default.
 */
interface EventListener {
    fun onEvent(event: AnalyticsEvent) {}
    fun onUserProperty(name: String, value: String?) {}
    fun onScreen(screenName: String, screenClass: String) {}
    fun onMessage(message: String) {}
    fun onException(throwable: Throwable) {}
}
