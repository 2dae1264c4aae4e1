/*
 * Bundles the date span, timeline configuration and checklist-ordering flag needed to build a
 * timeline.
 */
package com.obnelor.reflog.features.timeline.agenda

import com.obnelor.reflog.features.timeline.configuration.TimelineConfig
import org.threeten.bp.LocalDate

data class TimelineBuildConfig(val startDate: LocalDate,
                               val endDate: LocalDate,
                               val config: TimelineConfig,
                               val moveCompletedChecklistToBottom: Boolean)
