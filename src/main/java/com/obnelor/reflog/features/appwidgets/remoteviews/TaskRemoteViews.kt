/*
 * Renders a task row of the agenda widget on the task layout. It binds the shared texts and tags,
 * then sets a check icon and a title colour that follow the done state. The check and the row are
 * two separate tap targets: the check toggles completion, and the rest of the row opens the note.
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
 * A task: the check marks it done (or undone); the row opens it.
 */
class TaskRemoteViews(
    context: Context,
    theme: WidgetTheme,
    private val tagColorHelper: TagColorHelper,
    private val item: TimelineItem.TaskItem
) : WidgetRowRemoteViews(context, theme) {

    override val layoutId: Int = R.layout.appwidget_timeline_task_item_layout

    override fun bind(views: RemoteViews, fontScale: FontScale) {
        bindTexts(views, fontScale, item.title, item.description, item.checklistText)
        bindTags(views, tagColorHelper, item.tags)

        // A done task shows the filled check icon, and an open one shows the bullet drawable.
        views.setImageViewResource(R.id.check, if (item.checked) {
            R.drawable.ic_check_circle_appwidget_24dp
        } else {
            R.drawable.appwidget_timeline_task_bullet_background
        })
        // This replaces the title colour bindTexts just set, so it must come after that call; done
        // tasks fade to the secondary text colour.
        views.setTextColor(R.id.title, if (item.checked) theme.secondaryTextColor else theme.secondaryColor)

        // The intent carries the checked state as shown now, together with the note id.
        views.setOnClickFillInIntent(R.id.check, BroadcastIntents.markNoteDoneIntent(item.noteId, item.checked))
        views.setOnClickFillInIntent(R.id.row, BroadcastIntents.openNoteIntent(item.noteId))
    }
}
