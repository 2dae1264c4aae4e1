/*
 * Turns a RepeatOption and an interval into display strings, and maps RepeatMode values onto
 * RepeatOption. Each public function only delegates to a private builder. An interval of 1 or less
 * selects singular resources, and anything larger selects the interval or plural variants.
 */
package com.obnelor.reflog.features.reminders.repeat

import android.content.Context
import com.obnelor.reflog.features.reminders.RepeatMode

object RepeatModeUtils {

    fun getInfoText(option: RepeatOption, context: Context, interval: Int): String {
        return buildInfoText(option, context, interval)
    }

    fun getTitleText(option: RepeatOption, context: Context, interval: Int): String {
        return buildTitleText(option, context, interval)
    }

    fun toRepeatOption(mode: RepeatMode): RepeatOption? {
        return mapModeToOption(mode)
    }

    private fun buildInfoText(option: RepeatOption, context: Context, interval: Int): String {
        // Intervals of 0 or below also fall here. With 3, infoWithIntervalRes is formatted with 3
        // as its argument.
        return if (interval <= 1) {
            context.getString(option.infoRes)
        } else {
            context.getString(option.infoWithIntervalRes, interval)
        }
    }

    private fun buildTitleText(option: RepeatOption, context: Context, interval: Int): String {
        return context.getString(
                if (interval <= 1) {
                    option.titleRes
                } else {
                    // The plural title gets no format argument, so the number itself is not part
                    // of it.
                    option.titlePluralRes
                }
        )
    }

    private fun mapModeToOption(mode: RepeatMode): RepeatOption? {
        return when (mode) {
            RepeatMode.WEEKLY -> RepeatOption.WEEKLY
            RepeatMode.DAILY -> RepeatOption.DAILY
            RepeatMode.MONTHLY -> RepeatOption.MONTHLY
            RepeatMode.YEARLY -> RepeatOption.YEARLY
            // INVALID has no option, so callers end up with empty text and no preselected item.
            RepeatMode.INVALID -> null
        }
    }
}
