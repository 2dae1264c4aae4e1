/*
 * Shows a bottom sheet that lets the user turn a bookmark into a note, task or repeating task.
 * showExportOptions inflates the sheet and binds three option views. Each click goes through
 * openItem, which builds a screen and hands it to the selectedPath callback, and then the sheet is
 * closed. The title and icon of each option come from its type, so the layout only has to supply
 * the three view ids.
 */
package com.obnelor.reflog.bookmark.support

import android.content.Context
import android.widget.TextView
import com.obnelor.reflog.features.note.NoteExtras
import com.obnelor.reflog.features.note.NoteRoute
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.task.repeating.details.RepeatingTaskDetailPath
import com.obnelor.reflog.features.task.repeating.details.RepeatingTaskParams
import com.obnelor.reflog.features.timeline.actions.TimelineItemType
import com.obnelor.reflog.widgets.BottomSheetFactory
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.xiayihui.tools.R
import app.router.Screen

/**
 * selectedPath receives the chosen screen; this class never navigates by itself.
 */
class BookmarkExportSheet(
    private val context: Context,
    private val selectedPath: (Screen<*>) -> Unit
) {

    private fun openItem(bookmarkId: String, type: TimelineItemType) {
        // Only these three types give a route, and any other type does nothing. Each route passes
        // the bookmark id to import and asks for the imported-bookmark result.
        val route = when (type) {
            TimelineItemType.NOTE -> NoteRoute(text = bookmarkId, extras = NoteExtras(type = NoteType.LOG, setBookmarkImportedResult = true))
            TimelineItemType.TASK -> NoteRoute(text = bookmarkId, extras = NoteExtras(type = NoteType.TASK, setBookmarkImportedResult = true))
            TimelineItemType.REPEATING_TASK -> RepeatingTaskDetailPath(null, logId = bookmarkId, extras = RepeatingTaskParams(fromBookmark = true))
            else -> null
        }

        if (route != null) {
            this.selectedPath(route)
        }
    }

    private fun bindOption(sheet: BottomSheetDialog, id: Int, bookmarkId: String, type: TimelineItemType) {
        // If the layout lacks this id, the option stays unbound and nothing happens.
        val view = sheet.findViewById<TextView>(id)
        view?.let {
            it.setText(exportTitle(type))
            it.setCompoundDrawablesRelativeWithIntrinsicBounds(exportIcon(type), 0, 0, 0)
            it.setOnClickListener {
                this.openItem(bookmarkId, type)
                // The sheet closes after each pick, so one showing gives one choice.
                sheet.dismiss()
            }
        }
    }

    /**
     * NOTE and any unlisted type fall through to the note title; exportIcon uses the same mapping
     * for icons.
     */
    private fun exportTitle(type: TimelineItemType): Int = when (type) {
        TimelineItemType.TASK -> R.string.create_task_screen_title
        TimelineItemType.REPEATING_TASK -> R.string.repeating_tasks
        else -> R.string.create_note_screen_title
    }

    private fun exportIcon(type: TimelineItemType): Int = when (type) {
        TimelineItemType.TASK -> R.drawable.ic_menu_calendar_check_theme_24dp
        TimelineItemType.REPEATING_TASK -> R.drawable.ic_repeat_secondary_12dp
        else -> R.drawable.ic_menu_note_outline_theme_24dp
    }

    fun showExportOptions(bookmark: Bookmark) {
        val sheet = BottomSheetFactory.create(context, R.layout.bookmark_export_options_bottom_sheet_content)

        this.bindOption(sheet, R.id.option_note, bookmark.id, TimelineItemType.NOTE)
        this.bindOption(sheet, R.id.option_task, bookmark.id, TimelineItemType.TASK)
        this.bindOption(sheet, R.id.option_repeating_task, bookmark.id, TimelineItemType.REPEATING_TASK)

        // Each call builds a fresh sheet, so listeners never carry over the id of a previously
        // shown bookmark.
        sheet.show()
    }

}
