/*
 * Renders each timeline widget as RemoteViews. It reads the widget's theme, opacity, date range
 * and mode from settings, styles the header and buttons, and attaches TimelineRemoteViewsService
 * as the list adapter. onUpdate runs updateWidget for each id the system passes in, and a system
 * time change makes onReceive notify the timeline widgets again.
 */
package com.obnelor.reflog.features.appwidgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.ContextThemeWrapper
import android.widget.RemoteViews
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.datetime.DateFormatter
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate

class LogsWidgetProvider : AppWidgetProvider() {

    companion object Updater {
        fun updateWidget(_context: Context, appWidgetId: Int, manager: AppWidgetManager) {
            val appContext = _context.applicationContext

            val dataIntent = Intent(appContext, TimelineRemoteViewsService::class.java)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // Encoding the intent into its own data URI makes intents for different widget ids
            // unequal, since Intent equality ignores extras; without it, widgets could share one
            // list factory.
            dataIntent.data = Uri.parse(dataIntent.toUri(Intent.URI_INTENT_SCHEME))

            val settings = SharedPreferencesSettings(appContext)
            val themeId = settings.getWidgetTheme(appWidgetId).styleRes
            val theme = ContextThemeWrapper(appContext, themeId).theme
            val widgetTheme = WidgetTheme(appContext, theme)
            // Opacity is scaled to the 0–255 alpha range, so 100 gives 255 and 50 gives 127 after
            // truncation.
            val bgAlpha = (settings.getWidgetOpacity(appWidgetId) * 2.55).toInt()

            val daysRange = settings.getWidgetDateRange(appWidgetId)
            val today = LocalDate.now()
            // The range's first value counts days back and the second counts days ahead: with (3,
            // 7) on the 10th, the header shows the 7th to the 17th.
            val todayStartDate = today.minusDays(daysRange.first.toLong())
            val todayEndDate = today.plusDays(daysRange.second.toLong())

            val views = RemoteViews(appContext.packageName, R.layout.appwidget_base_layout)
            views.setInt(R.id.widget_background, "setColorFilter", widgetTheme.backgroundColor)
            views.setInt(R.id.widget_background, "setImageAlpha", bgAlpha)

            bindDateRange(views, DateFormatter.create(appContext), todayStartDate, todayEndDate)

            val mode = settings.getWidgetMode(appWidgetId)
            applyModeSelector(views, appContext, appWidgetId, mode, widgetTheme.primaryTextColor)

            val textColor = widgetTheme.primaryTextColor

            views.setRemoteAdapter(R.id.timeline, dataIntent)
            setItemClickTemplate(views, appContext)

            applyHeaderStyle(views, appContext, textColor)
            applyNoopStyle(views, appContext, textColor, appWidgetId)
            applyAddItemButton(views, appContext, mode, textColor)

            applyNoopButtonStyle(views, appContext, textColor, appWidgetId)

            applyWidgetMoreButton(views, appContext, textColor, appWidgetId)


            manager.updateAppWidget(appWidgetId, views)
            // notifyAppWidgetViewDataChanged makes the list's factory reload its rows, so an
            // update refreshes the data as well as the layout.
            manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.timeline)

        }

        /**
         * Shows the window of days the timeline list loads (see TimelineRemoteViewsFactory).
         */
        fun bindDateRange(views: RemoteViews, formatter: DateFormatter, startDate: LocalDate, endDate: LocalDate) {
            views.setTextViewText(R.id.date_range, "${formatter.formatShortMonthDate(startDate)} – ${formatter.formatShortMonthDate(endDate)}")
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Calling super keeps the standard widget actions routed to onUpdate; only a time change
        // is handled in addition, and a null context skips it.
        super.onReceive(context, intent)

        when (intent?.action) {
            Intent.ACTION_TIME_CHANGED -> {
                context?.apply {
                    val appWidgetManager = AppWidgetManager.getInstance(context)
                    appWidgetManager.notifyTimelineWidgets(context)
                }
            }
        }
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetId, appWidgetManager)
        }
    }
}
