package com.obnelor.reflog.features.stats.details

import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.features.settings.themes.ThemeColors
import k.b.a.c

sealed class StatsDetailsAction : Action {
    /**
     * Holds the week start and theme colours. Ranges arrive separately through UpdateRange.
     */
    data class Initialize(val weekStart: c, val colors: ThemeColors) : StatsDetailsAction()
    data class UpdateRange(val range: DateRange) : StatsDetailsAction()
}
