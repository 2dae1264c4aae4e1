/*
 * Gives each RangePreset its localized label for the option picker, and finds a preset from its
 * numeric id.
 */
package com.obnelor.reflog.features.stats.details

import android.content.Context
import com.xiayihui.tools.R

/**
 * The when covers every preset with no else, so a new preset won't compile until it gets a label
 * here.
 */
fun RangePreset.title(context: Context): String {
    return when (this) {
        RangePreset.CUSTOM -> context.getString(R.string.generic_custom)
        RangePreset.LAST_7DAYS -> context.getString(R.string.last_x_days, 7)
        RangePreset.LAST_15DAYS -> context.getString(R.string.last_x_days, 15)
        RangePreset.LAST_30DAYS -> context.getString(R.string.last_x_days, 30)
        RangePreset.LAST_WEEK -> context.getString(R.string.last_week)
        RangePreset.LAST_2WEEKS -> context.getString(R.string.last_x_weeks, 2)
        RangePreset.LAST_4WEEKS -> context.getString(R.string.last_x_weeks, 4)
        RangePreset.LAST_MONTH -> context.getString(R.string.last_month)
        RangePreset.LAST_3MONTHS -> context.getString(R.string.last_x_months, 3)
        RangePreset.LAST_6MONTHS -> context.getString(R.string.last_x_months, 6)
    }
}

fun findByValue(value: Int): RangePreset {
    // Returns the first preset with a matching id, and LAST_7DAYS for an id that matches nothing,
    // never null.
    return RangePreset.values().find { it.id == value } ?: RangePreset.LAST_7DAYS
}
