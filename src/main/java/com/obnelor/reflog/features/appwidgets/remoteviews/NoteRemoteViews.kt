/*
 * Renders a note row of the agenda widget through the base helpers. It shows the title,
 * description and checklist summary and the note's tags, and a row tap opens the note by its id.
 */
package com.obnelor.reflog.features.appwidgets.remoteviews

import android.content.Context
import android.widget.RemoteViews
import com.obnelor.reflog.features.appwidgets.BroadcastIntents
import com.obnelor.reflog.features.appwidgets.FontScale
import com.obnelor.reflog.features.appwidgets.WidgetTheme
import com.obnelor.reflog.features.tags.color.TagColorHelper
import com.obnelor.reflog.features.timeline.TimelineItem
import com.xiayihui.tools.R

/**
 * A note (not a task); the row opens it.
 */
class NoteRemoteViews(
    context: Context,
    theme: WidgetTheme,
    private val tagColorHelper: TagColorHelper,
    private val item: TimelineItem.NoteItem
) : WidgetRowRemoteViews(context, theme) {

    override val layoutId: Int = R.layout.appwidget_timeline_item_layout

    override fun bind(views: RemoteViews, fontScale: FontScale) {
        // The checklist text fills the metadata line, which is hidden when that text is null or
        // blank.
        bindTexts(views, fontScale, item.title, item.description, item.checklistText)
        bindTags(views, tagColorHelper, item.tags)
        views.setOnClickFillInIntent(R.id.row, BroadcastIntents.openNoteIntent(item.noteId))
    }
}
