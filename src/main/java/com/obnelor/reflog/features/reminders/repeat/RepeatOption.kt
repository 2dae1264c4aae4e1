/*
 * Ties each repeat mode to a numeric id, a position in the picker and four string resources. These
 * are a title for an interval of 1, a plural title, an info text, and an info text that includes
 * the interval.
 */
package com.obnelor.reflog.features.reminders.repeat

import com.obnelor.reflog.features.reminders.RepeatMode
import com.xiayihui.tools.R

/**
 * The repeat choices of the mode picker, with their labels for an interval of 1 and above 1.
 */
enum class RepeatOption(
    val id: Int,
    val mode: RepeatMode,
    val sortOrder: Int,
    val titleRes: Int,
    val titlePluralRes: Int,
    val infoRes: Int,
    val infoWithIntervalRes: Int
) {
    /**
     * Ids run 1 to 4 while sortOrder runs 0 to 3. Each entry's id is its sortOrder plus one, and
     * both follow declaration order.
     */
    DAILY(1, RepeatMode.DAILY, 0, R.string.repeat_option_daily, R.string.repeat_option_daily_plural, R.string.repeat_option_daily_info, R.string.repeat_option_daily_info_interval),
    WEEKLY(2, RepeatMode.WEEKLY, 1, R.string.repeat_option_weekly, R.string.repeat_option_weekly_plural, R.string.repeat_option_weekly_info, R.string.repeat_option_weekly_info_interval),
    MONTHLY(3, RepeatMode.MONTHLY, 2, R.string.repeat_option_monthly, R.string.repeat_option_monthly_plural, R.string.repeat_option_monthly_info, R.string.repeat_option_monthly_info_interval),
    YEARLY(4, RepeatMode.YEARLY, 3, R.string.repeat_option_yearly, R.string.repeat_option_yearly_plural, R.string.repeat_option_yearly_info, R.string.repeat_option_yearly_info_interval)
}
