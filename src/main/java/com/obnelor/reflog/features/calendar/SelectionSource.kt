/*
 * Enumerates the places a date selection can come from, each with a text label.
 */
package com.obnelor.reflog.features.calendar

enum class SelectionSource(val label: String, showToast: Boolean = true) {
    COLLAPSED_CALENDAR("collapsed calendar"),
    EXPANDED_CALENDAR("expanded calendar"),
    DATE_SWITCHER("date switcher"),
    TIMELINE_DATE("timeline date"),
    TIMELINE_ITEM("timeline_item", false),
    TIMELINE_SWIPE("timeline_swipe");
}
