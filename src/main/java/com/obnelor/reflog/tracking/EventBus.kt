/*
 * Fans each EventLogger call out to every listener currently added. The list is copy-on-write, so
 * a listener may be added or removed during a delivery. That delivery still reaches the listeners
 * present when it began.
 */
package com.obnelor.reflog.tracking

import android.app.Activity
import com.obnelor.reflog.analytics.AnalyticsEvent
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Passes everything it is handed to each listener, in the order they were added.
 */
class EventBus : EventLogger {

    private val listeners = CopyOnWriteArrayList<EventListener>()

    fun addListener(listener: EventListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: EventListener) {
        listeners.remove(listener)
    }

    override fun log(event: AnalyticsEvent) {
        listeners.forEach { it.onEvent(event) }
    }

    override fun setUserProperty(name: String, value: String?) {
        listeners.forEach { it.onUserProperty(name, value) }
    }

    override fun trackScreen(activity: Activity, screenName: String, screenClass: String) {
        // The activity is not passed on; listeners get only the screen name and class.
        listeners.forEach { it.onScreen(screenName, screenClass) }
    }

    override fun logMessage(message: String) {
        listeners.forEach { it.onMessage(message) }
    }

    override fun recordException(throwable: Throwable) {
        listeners.forEach { it.onException(throwable) }
    }
}
