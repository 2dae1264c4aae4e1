/*
 * Renders a checklist-item row under its parent in the agenda widget. It binds everything itself
 * rather than through bindTexts or bindTags: a small title whose colour marks done items and a
 * check icon tinted in the theme's secondary colour. When the item belongs to a checklist, a tap
 * on the check toggles it.
 */
package com.obnelor.reflog.features.appwidgets.remoteviews

import android.content.Context
import android.widget.RemoteViews
import com.obnelor.reflog.features.appwidgets.BroadcastIntents
import com.obnelor.reflog.features.appwidgets.FontScale
import com.obnelor.reflog.features.appwidgets.WidgetTheme
import com.obnelor.reflog.features.timeline.TimelineItem
import com.xiayihui.tools.R

/**
 * A checklist row under its note; the check marks the item done (or undone).
 */
class TimelineItemRemoteViews(context: Context, theme: WidgetTheme, private val item: TimelineItem.ItemGroup) :
    WidgetRowRemoteViews(context, theme) {

    override val layoutId: Int = R.layout.appwidget_checklist_item_layout

    override fun bind(views: RemoteViews, fontScale: FontScale) {
        views.setTextViewText(R.id.title, item.title)
        // Done items fade to the secondary text colour, and open ones use the primary text colour.
        views.setTextColor(R.id.title, if (item.checked) theme.secondaryTextColor else theme.primaryTextColor)
        setTextSize(views, R.id.title, theme.smallFontSize, fontScale)

        views.setImageViewResource(R.id.check, if (item.checked) {
            R.drawable.ic_check_circle_appwidget_24dp
        } else {
            R.drawable.appwidget_timeline_task_bullet_background
        })
        // The tint applies in both states, so both the done icon and the open bullet take the
        // theme colour.
        views.setInt(R.id.check, "setColorFilter", theme.secondaryColor)

        // Without a checklist id no fill-in intent is set, so the check does nothing when tapped.
        // The intent sends the item id, its parent id and type, and the current checked state.
        item.checklistId?.let { checklistId ->
            views.setOnClickFillInIntent(R.id.check, BroadcastIntents.markChecklistItemDoneIntent(
                checklistId, item.id, item.parentId, item.parentType, item.checked))
        }
    }
}
