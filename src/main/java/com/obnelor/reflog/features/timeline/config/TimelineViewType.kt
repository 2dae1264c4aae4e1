/*
 * Lists, for each kind of timeline row, the metadata labels it can show and their order. Every
 * list starts with TIME.
 */
package com.obnelor.reflog.features.timeline.config

import com.obnelor.reflog.features.timeline.MetadataType

/**
 * The metadata labels each kind of timeline row shows, in display order.
 */
object TimelineViewType {
    /**
     * Holds all six labels; only this list and EVENT include BOARD.
     */
    val TAG: List<MetadataType> = listOf(
        MetadataType.TIME,
        MetadataType.PRIORITY,
        MetadataType.PROGRESS,
        MetadataType.REMINDER,
        MetadataType.REPEATING_TASK,
        MetadataType.BOARD
    )

    val REMINDER: List<MetadataType> = listOf(MetadataType.TIME)

    val REPEATING_TASK: List<MetadataType> = listOf(
        MetadataType.TIME,
        MetadataType.PRIORITY,
        MetadataType.PROGRESS,
        MetadataType.REMINDER
    )

    val EVENT: List<MetadataType> = listOf(MetadataType.TIME, MetadataType.BOARD)
}
