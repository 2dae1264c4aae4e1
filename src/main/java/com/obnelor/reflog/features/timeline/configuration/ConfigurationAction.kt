/*
 * Actions sent to the timeline configuration view model, which turns each one into a saved config
 * or a state change.
 */
package com.obnelor.reflog.features.timeline.configuration

import com.obnelor.reflog.base.actions.Action

sealed class ConfigurationAction : Action {
    /**
     * A null widgetId means the app-wide default timeline is configured instead of a widget.
     */
    data class Initialize(val widgetId: Int?) : ConfigurationAction()

    data class Update(val config: TimelineConfig) : ConfigurationAction()
    data class UpdateItemSortMode(val mode: TimelineSortOrder) : ConfigurationAction()
    data class UpdateDateSortMode(val descending: Boolean) : ConfigurationAction()

    data class UpdateWidgetDataRange(val from: Int, val to: Int) : ConfigurationAction()
}
