/*
 * Immutable helpers. Item edits return a copy, or the same entry when the item belongs to another
 * entry, and toEntryMap groups loose items into entries.
 */
package com.obnelor.reflog.features.timeline.data

import com.obnelor.reflog.features.checklist.ChecklistFormatter
import com.obnelor.reflog.features.checklist.ChecklistItem2

fun ChecklistEntry.updateItem(item: ChecklistItem2): ChecklistEntry {
    if (id != item.entryId) {
        return this
    }
    return this.copy(items = ChecklistFormatter.replaceItem(items, item))
}

fun ChecklistEntry.deleteItem(item: ChecklistItem2): ChecklistEntry {
    if (id != item.entryId) {
        return this
    }

    // Removes every item that shares the given item's id.
    val newItems = items.filter { it.id != item.id }
    return copy(items = newItems)
}

/**
 * Groups items by entryId and sorts each group by position. An empty list yields an empty map, and
 * the map keeps no order.
 */
fun List<ChecklistItem2>.toEntryMap(): Map<String, ChecklistEntry> {
    val entryMap = HashMap<String, ArrayList<ChecklistItem2>>()
    for (item in this) {
        entryMap[item.entryId] = (entryMap[item.entryId] ?: ArrayList()).apply { add(item) }
    }

    val result = HashMap<String, ChecklistEntry>()
    for (entry in entryMap.entries) {
        result[entry.key] = ChecklistEntry(id = entry.key, items = entry.value.sortedBy { it.position })
    }
    return result
}
