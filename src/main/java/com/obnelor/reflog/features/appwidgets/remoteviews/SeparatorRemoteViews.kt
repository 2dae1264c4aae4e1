/*
 * Renders a section-heading row in the agenda widget on its own separator layout. Only the title
 * is set, in the secondary text colour at the theme's small size times the font scale, and the row
 * has no tap intent.
 */
package com.obnelor.reflog.features.appwidgets.remoteviews

import android.content.Context
import android.widget.RemoteViews
import app.ui.util.textToString
import com.obnelor.reflog.features.appwidgets.FontScale
import com.obnelor.reflog.features.appwidgets.WidgetTheme
import com.obnelor.reflog.features.timeline.TimelineItem
import com.xiayihui.tools.R

/**
 * A section title such as "Completed".
 */
class SeparatorRemoteViews(context: Context, theme: WidgetTheme, private val item: TimelineItem.ItemDivider) :
    WidgetRowRemoteViews(context, theme) {

    override val layoutId: Int = R.layout.appwidget_separator_item_layout

    override fun bind(views: RemoteViews, fontScale: FontScale) {
        // item.title() gives a text value that textToString resolves against the context into the
        // plain string the view shows.
        views.setTextViewText(R.id.title, textToString(item.title(), context))
        views.setTextColor(R.id.title, theme.secondaryTextColor)
        setTextSize(views, R.id.title, theme.smallFontSize, fontScale)
    }
}
