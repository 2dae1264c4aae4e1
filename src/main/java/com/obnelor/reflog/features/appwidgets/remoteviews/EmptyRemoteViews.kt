package com.obnelor.reflog.features.appwidgets.remoteviews

import android.content.Context
import android.widget.RemoteViews
import com.obnelor.reflog.features.appwidgets.FontScale
import com.obnelor.reflog.features.appwidgets.WidgetTheme
import com.obnelor.reflog.features.timeline.TimelineItem
import com.xiayihui.tools.R

/**
 * Today's marker row: widgets carry no count cards, so it is an empty row that only marks today
 * for the scroll position.
 */
class EmptyRemoteViews(context: Context, theme: WidgetTheme, private val item: TimelineItem.HeaderItem) :
    WidgetRowRemoteViews(context, theme) {

    override val layoutId: Int = R.layout.appwidget_empty_item_layout

    override fun bind(views: RemoteViews, fontScale: FontScale) {
        // nothing to show
    }
}
