package com.obnelor.reflog.tracking

import com.obnelor.reflog.analytics.AnalyticsEvent
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker

/**
 * Keeps in the user journey that an event happened ("event_<name>"), so later prompts can ask
 * whether the user has done something before.
 */
class UserEventListener(private val journeyTracker: UserJourneyTracker) : EventListener {

    override fun onEvent(event: AnalyticsEvent) {
        journeyTracker.putBoolean("event_${event.name}", true)
    }
}
