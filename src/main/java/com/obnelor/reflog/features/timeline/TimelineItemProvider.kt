/*
 * Defines how the timeline gets an optional label and color for each metadata type.
 */
package com.obnelor.reflog.features.timeline

import android.content.Context

interface TimelineItemProvider {
    fun buildLabel(item: MetadataType): Pair<String?, Boolean>?
    fun getColor(context: Context, type: MetadataType): Int? = null
}
