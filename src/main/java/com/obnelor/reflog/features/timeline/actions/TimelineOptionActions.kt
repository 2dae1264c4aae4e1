package com.obnelor.reflog.features.timeline.actions

import com.obnelor.reflog.base.actions.Action

/**
 * Day mode (one day at a time) on or off, from the options sheet.
 */
data class DayModeChanged(val enabled: Boolean) : Action

/**
 * Completed tasks shown or hidden, from the options sheet.
 */
data class ShowCompletedTasksChanged(val show: Boolean) : Action
