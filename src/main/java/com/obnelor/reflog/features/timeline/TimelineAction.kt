package com.obnelor.reflog.features.timeline

import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.features.calendar.DateSelection

sealed class TimelineAction : Action {
    /**
     * First load; dayMode shows one day at a time instead of the scrolling timeline.
     */
    data class Init(val dayMode: Boolean) : TimelineAction()

    object Reload : TimelineAction()

    /**
     * A date picked in the calendar, the date header or by a swipe.
     */
    data class DateSelected(val selection: DateSelection) : TimelineAction()

    /**
     * A date picked from a row of the list.
     */
    data class SelectDate(val selection: DateSelection) : TimelineAction()

    /**
     * The list settled with this position at the top.
     */
    data class ScrollTo(val position: Int) : TimelineAction()

    /**
     * Overscroll at the top: earlier days are loaded.
     */
    object ScrollUp : TimelineAction()

    /**
     * Overscroll at the bottom: later days are loaded.
     */
    object ScrollDown : TimelineAction()

    /**
     * A tap on a task. With open false the task is ticked (done/undone) instead of opened.
     */
    data class OpenNote(val noteId: String, val open: Boolean) : TimelineAction()

    /**
     * Toggles a checklist row; a non-null title is saved with it.
     */
    data class ChecklistItemUpdate(val item: TimelineItem.ItemGroup, val title: String?) : TimelineAction()

    data class ChecklistTitleUpdate(val item: TimelineItem.ItemGroup, val title: String) : TimelineAction()

    data class DeleteChecklistItem(val item: TimelineItem.ItemGroup) : TimelineAction()
}
