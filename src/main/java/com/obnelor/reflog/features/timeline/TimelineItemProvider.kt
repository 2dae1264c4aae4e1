package com.obnelor.reflog.features.timeline

import android.content.Context

interface TimelineItemProvider {
    fun buildLabel(item: TimelineItemType): Pair<String, Boolean>
    /**
     * The default returns null, so implementations override it only when a colour applies.
     */
    fun getColor(context: Context, type: TimelineItemType): Int? = null
}
