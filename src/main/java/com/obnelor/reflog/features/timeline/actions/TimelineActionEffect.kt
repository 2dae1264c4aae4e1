/*
 * One-shot effects: navigate to a screen, or show an add-on gate with the target screen and
 * whether the free limit still applies.
 */
package com.obnelor.reflog.features.timeline.actions

import app.router.Screen
import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.features.purchases.AddOnPrompt

sealed class TimelineActionEffect: TransientEvent {
    data class NavigateTo(val path: Screen<*>): TimelineActionEffect()
    class PremiumGate(val feature: AddOnPrompt, val withinFreeLimit: Boolean, val path: Screen<*>): TimelineActionEffect()
}
