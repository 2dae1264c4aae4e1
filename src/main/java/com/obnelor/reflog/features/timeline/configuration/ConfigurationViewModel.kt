/*
 * Holds the configuration screen's state and saves changes through PreferencesStore, either for
 * one widget or as the app default. Initialize must come first, because it stores the widget id
 * that every later save reads from state. The sort-mode actions build a new config and dispatch it
 * again as Update. Update then saves it, posts the new state and asks the screen to dismiss.
 */
package com.obnelor.reflog.features.timeline.configuration

import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.AnalyticsEvent
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.settings.PreferencesStore

class ConfigurationViewModel(
        private val preferences: PreferencesStore)
    : StateViewModel<TimelineConfigState>(TimelineConfigState()) {

    /**
     * Uses the app-wide config when the widget has no saved config of its own.
     */
    private fun loadConfig(widgetId: Int?): TimelineConfig {
        return if (widgetId != null) {
            preferences.getWidgetTimelineConfig(widgetId) ?: preferences.getTimelineConfig()
        } else {
            preferences.getTimelineConfig()
        }
    }

    /**
     * A null widget id writes the app default, so an Update that arrives before Initialize saves
     * to the default.
     */
    private fun saveConfig(widgetId: Int?, config: TimelineConfig) {
        if (widgetId != null) {
            preferences.saveWidgetTimelineConfig(widgetId, config)
        } else {
            preferences.saveTimelineConfigDefault(config)
        }
    }

    override fun handleAction(action: Action) {
        when (action) {
            is ConfigurationAction.Initialize -> {
                val widgetId = action.widgetId
                val config = loadConfig(widgetId)

                // Only widgets have a date range; on the app-wide screen it stays null.
                val widgetDateRange = if (widgetId != null) {
                    preferences.getWidgetDateRange(widgetId)
                } else {
                    null
                }

                postState(
                        state.copy(
                                initialized = true,
                                widgetId = widgetId,
                                config = config,
                                widgetDateRange = widgetDateRange
                        )
                )
            }
            is ConfigurationAction.Update -> {
                // Saves under the widget id stored at Initialize before posting the state, so the
                // saved and shown configs match.
                saveConfig(state.widgetId, action.config)
                postState(state.copy(config = action.config))
                postEvent(ConfigurationEffect.Dismiss)
            }
            is ConfigurationAction.UpdateDateSortMode -> {
                // Goes through Update so that saving and dismissal happen in one place; the copy
                // keeps every other field of the current config.
                dispatch(ConfigurationAction.Update(state.config.copy(
                        dateOrderDesc = action.descending
                )))

                // Logs the chosen direction after the update has been dispatched.
                AnalyticsEvent.AppUpdateTracker.log(
                        "date_order_desc",
                        action.descending
                )
            }
            is ConfigurationAction.UpdateItemSortMode -> {
                dispatch(ConfigurationAction.Update(state.config.copy(
                        itemOrder = action.mode
                )))

                // Only the item sort mode logs its analyticsName through a separately built event.
                Analytics.logEvent(
                        AnalyticsEvent.AppUpdateTracker.createEvent(
                                "date_order",
                                true,
                                action.mode.analyticsName
                        )
                )
            }
            is ConfigurationAction.UpdateWidgetDataRange -> {
                // Does nothing when no widget id was stored, so the default screen never saves a
                // date range.
                state.widgetId?.let {
                    preferences.setWidgetDateRange(it, action.from, action.to)
                    postState(state.copy(widgetDateRange = action.from to action.to))
                }
            }
        }
    }
}
