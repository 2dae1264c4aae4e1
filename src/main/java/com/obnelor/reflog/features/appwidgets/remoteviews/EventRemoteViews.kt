/*
 * Renders a calendar-event row of the agenda widget. The shared base helpers set the texts and
 * clear the tag slots, then the calendar name goes into the first tag slot with a colour dot, and
 * a row tap sends a fill-in intent that opens the event.
 */
package com.obnelor.reflog.features.appwidgets.remoteviews

import android.content.Context
import android.view.View
import android.widget.RemoteViews
import com.obnelor.reflog.features.appwidgets.BroadcastIntents
import com.obnelor.reflog.features.appwidgets.FontScale
import com.obnelor.reflog.features.appwidgets.WidgetTheme
import com.obnelor.reflog.features.tags.color.TagColorHelper
import com.obnelor.reflog.features.timeline.TimelineItem
import com.xiayihui.tools.R

/**
 * An imported calendar event: its calendar is shown as a tag in the event's colour; the row opens
 * the event dialog.
 */
class EventRemoteViews(
    context: Context,
    theme: WidgetTheme,
    private val tagColorHelper: TagColorHelper,
    private val item: TimelineItem.EventItem
) : WidgetRowRemoteViews(context, theme) {

    override val layoutId: Int = R.layout.appwidget_timeline_item_layout

    override fun bind(views: RemoteViews, fontScale: FontScale) {
        bindTexts(views, fontScale, item.title, item.description, item.timeLabel)
        // An empty set hides the tag container and every slot, so the calendar chip starts from a
        // bare row; it must run before the chip code, or it would hide tag_1 again.
        bindTags(views, tagColorHelper, emptySet())

        val calendar = item.calendarName
        if (!calendar.isNullOrBlank()) {
            views.setViewVisibility(R.id.tags_container, View.VISIBLE)
            views.setViewVisibility(R.id.tag_1, View.VISIBLE)
            views.setTextViewText(R.id.tag_1, calendar)
            views.setTextColor(R.id.tag_1, theme.primaryTextColor)
            // The app colour wins over the event's own colour; with neither, the dot stays hidden
            // as bindTags left it.
            val color = item.appColor ?: item.eventColor
            if (color != null) {
                views.setViewVisibility(R.id.tag_1_color, View.VISIBLE)
                // OR-ing in 0xFF000000 forces full alpha, so 0x00336699 becomes 0xFF336699 and the
                // dot is never see-through.
                views.setInt(R.id.tag_1_color, "setColorFilter", color or 0xFF000000.toInt())
            }
        }

        // The fill-in intent carries the row id, the event id and the start as epoch seconds; the
        // host merges it into the list's pending intent template.
        views.setOnClickFillInIntent(R.id.row, BroadcastIntents.openEventIntent(item.id, item.eventId, item.start.toEpochSecond()))
    }
}
