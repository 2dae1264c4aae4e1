/*
 * Helpers that map a stored Int to a TimelineSortOrder and a sort order to its display label.
 */
package com.obnelor.reflog.features.timeline.configuration

import android.content.Context
import com.obnelor.reflog.datetime.passThrough

fun Int.toTimelineSortMode(): TimelineSortOrder {
    val c = this
    return when (c) {
        0 -> TimelineSortOrder.TIMESTAMP_ASC
        1 -> TimelineSortOrder.TIMESTAMP_DESC
        2 -> TimelineSortOrder.PRIORITY_DESC
        3 -> TimelineSortOrder.PRIORITY_ASC
        else -> {
            // Values outside 0 to 3 fall back to TIMESTAMP_ASC, for example 7, and passThrough is
            // given that value along with a message.
            passThrough(TimelineSortOrder.TIMESTAMP_ASC) {
                "Invalid int for converting to TimelineSortMode : $c"
            }
        }
    }
}

fun TimelineSortOrder.text(context: Context): String {
    // A secondaryTag of 0 means there is no secondary string; otherwise it is added in parentheses
    // after two spaces.
    return if (secondaryTag == 0) {
        context.getString(tag)
    } else {
        context.getString(tag) + "  (${context.getString(secondaryTag)})"
    }
}
