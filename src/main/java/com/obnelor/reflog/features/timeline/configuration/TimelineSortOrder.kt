package com.obnelor.reflog.features.timeline.configuration

import androidx.annotation.StringRes
import com.xiayihui.tools.R

/**
 * Order of the items within a day. value is the stored code that toTimelineSortMode reads back;
 * tag and secondaryTag are the label strings (0 = no secondary label).
 */
enum class TimelineSortOrder(
    val value: Int,
    @StringRes val tag: Int,
    @StringRes val secondaryTag: Int,
    val analyticsName: String
) {
    TIMESTAMP_ASC(0, R.string.timeline_sort_time, R.string.timeline_sort_ascending, "timestamp_asc"),
    TIMESTAMP_DESC(1, R.string.timeline_sort_time, R.string.timeline_sort_descending, "timestamp_desc"),
    PRIORITY_DESC(2, R.string.timeline_sort_priority, R.string.timeline_sort_high_first, "priority_desc"),
    PRIORITY_ASC(3, R.string.timeline_sort_priority, R.string.timeline_sort_low_first, "priority_asc")
}
