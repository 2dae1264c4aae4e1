/*
 * Actions for the stats details feature: setup with the week start and theme colors, and a change
 * of date range.
 */
package com.obnelor.reflog.features.stats.details

import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.features.settings.themes.ThemeColors
import org.threeten.bp.DayOfWeek

sealed class StatsDetailsAction : Action {
    data class Initialize(val weekStart: DayOfWeek, val colors: ThemeColors) : StatsDetailsAction()
    data class UpdateRange(val range: DateRange) : StatsDetailsAction()
}
