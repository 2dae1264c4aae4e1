package com.obnelor.reflog.analytics

import android.os.Bundle
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.tracking.EventLogger

/**
 * Hands events to the app's EventBus, whose listeners pass them on (Firebase, user journey).
 * Before the app has started there is no bus and events are dropped.
 */
object Analytics {

    private fun bus(): EventLogger? = try {
        ReflogApp.instance.eventBus
    } catch (e: UninitializedPropertyAccessException) {
        null
    }

    fun instance(): Analytics = this

    fun getInstance(): Analytics = this

    fun track(event: AnalyticsEvent) {
        bus()?.log(event)
    }

    fun log(event: AnalyticsEvent) = track(event)

    fun logEvent(event: AnalyticsEvent) = track(event)

    fun logEvent(name: String, params: Bundle?) {
        val values = LinkedHashMap<String, Any?>()
        params?.keySet()?.forEach { values[it] = params.get(it) }
        track(AnalyticsEvent(name, values))
    }

    fun setUserProperty(name: String, value: String?) {
        bus()?.setUserProperty(name, value)
    }
}

/**
 * User properties (signed in, onboarding version, ...): each name keeps its latest value.
 */
object Analytics2 {

    fun setValue(name: String, value: Any?) {
        Analytics.setUserProperty(name, value?.toString())
    }

    fun log(name: String, value: Any?) = setValue(name, value)

    fun logEvent(name: String, value: Any?) = setValue(name, value)
}
