/*
 * One-shot events from the configuration view model; Dismiss is posted after every saved Update.
 */
package com.obnelor.reflog.features.timeline.configuration

import com.obnelor.reflog.base.events.TransientEvent

sealed class ConfigurationEffect : TransientEvent {
    object Dismiss: ConfigurationEffect()
}
