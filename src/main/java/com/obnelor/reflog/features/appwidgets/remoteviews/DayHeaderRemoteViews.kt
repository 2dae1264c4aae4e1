package com.obnelor.reflog.features.appwidgets.remoteviews

import android.content.Context
import android.widget.RemoteViews
import com.obnelor.reflog.features.appwidgets.FontScale
import com.obnelor.reflog.features.appwidgets.WidgetTheme
import com.obnelor.reflog.features.timeline.TimelineItem
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate

/**
 * The header of a day; today's is drawn in the accent colour.
 */
class DayHeaderRemoteViews(context: Context, theme: WidgetTheme, private val item: TimelineItem.DayHeaderItem) :
    WidgetRowRemoteViews(context, theme) {

    override val layoutId: Int = R.layout.appwidget_day_header_item_layout

    override fun bind(views: RemoteViews, fontScale: FontScale) {
        views.setTextViewText(R.id.date, item.dateText)
        views.setTextViewText(R.id.day, item.dayText)
        val color = if (item.date == LocalDate.now()) theme.secondaryColor else theme.primaryTextColor
        views.setTextColor(R.id.date, color)
        views.setTextColor(R.id.day, theme.secondaryTextColor)
        setTextSize(views, R.id.date, theme.largeFontSize, fontScale)
        setTextSize(views, R.id.day, theme.smallFontSize, fontScale)
    }
}
