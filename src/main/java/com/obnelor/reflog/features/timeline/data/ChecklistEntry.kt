/*
 * Holds one checklist entry's id together with its items.
 */
package com.obnelor.reflog.features.timeline.data

import com.obnelor.reflog.features.checklist.ChecklistItem2

data class ChecklistEntry(
    val id: String,
    val items: List<ChecklistItem2>
)
