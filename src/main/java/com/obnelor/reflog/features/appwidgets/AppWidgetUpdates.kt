/*
 * Helpers that fill a timeline widget's RemoteViews: they tint header and button icons with a
 * colour and attach PendingIntents that open the app, the options and mode pickers, or a broadcast
 * for row taps. The style helpers only change the views they are given, so the caller must still
 * push those views to the AppWidgetManager. Two AppWidgetManager extensions act on every
 * LogsWidgetProvider instance: one rebuilds each widget, and the other only reloads the timeline
 * list's data.
 */
package com.obnelor.reflog.features.appwidgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.obnelor.reflog.features.appwidgets.configure.TimelineWidgetModeSelectorActivity
import com.obnelor.reflog.features.appwidgets.configure.TimelineWidgetOptionsSelectorActivity
import com.xiayihui.tools.R

/**
 * Row taps become a broadcast to AppWidgetBroadcastReceiver, with each row's fill-in intent merged
 * into this one template under request code 1000.
 */
internal fun setItemClickTemplate(views: RemoteViews, context: Context) {
    val clickIntentTemplate = Intent(context, AppWidgetBroadcastReceiver::class.java)
    views.setPendingIntentTemplate(
        R.id.timeline,
        PendingIntent.getBroadcast(
            context,
            1000,
            clickIntentTemplate,
            // The rows' fill-in intents are merged into this template, so it must stay mutable.
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
    )
}

internal fun applyHeaderStyle(
    views: RemoteViews,
    context: Context,
    headerColor: Int
) {
    // Request code 999 keeps this apart from the add-item intent (1002), which also targets
    // MainActivity but carries extras.
    val titleIntent = WidgetPendingIntents.getOpenAppPendingIntent(context, 999)

    views.setInt(R.id.app_icon, "setColorFilter", headerColor)
    views.setOnClickPendingIntent(R.id.header_container, titleIntent)
}

// Currently does nothing.
internal fun applyNoopStyle(
    views: RemoteViews,
    context: Context,
    mainColor: Int,
    appWidgetId: Int
) {
}

// Currently does nothing.
internal fun applyNoopButtonStyle(
    views: RemoteViews,
    context: Context,
    mainColor: Int,
    appWidgetId: Int
) {
}

internal fun applyWidgetMoreButton(
    views: RemoteViews,
    context: Context,
    mainColor: Int,
    appWidgetId: Int
) {
    views.setInt(R.id.widget_more, "setColorFilter", mainColor)
    val intent = TimelineWidgetOptionsSelectorActivity.createIntent(context, appWidgetId)
    // The request code includes the widget id, for example "1006_7" for widget 7, so each widget
    // gets its own PendingIntent. With a shared code, FLAG_UPDATE_CURRENT would overwrite the
    // extras and every widget would open the last widget's options.
    val clickIntent = PendingIntent.getActivity(
        context,
        "1006_$appWidgetId".hashCode(),
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    views.setOnClickPendingIntent(R.id.widget_more, clickIntent)
}

internal fun applyAddItemButton(
    views: RemoteViews,
    context: Context,
    mode: WidgetMode,
    mainColor: Int
) {
    // True only for TIMELINE.
    val isTodoMode = mode == WidgetMode.TIMELINE
    views.setOnClickPendingIntent(R.id.add_item, WidgetPendingIntents.getMainActivityPendingIntent(context, 1002, isTodoMode))
    views.setInt(R.id.add_item, "setColorFilter", mainColor)
}

internal fun applyModeSelector(
    views: RemoteViews,
    context: Context,
    appWidgetId: Int,
    mode: WidgetMode,
    mainColor: Int
) {
    views.setTextColor(R.id.mode_selector, mainColor)
    views.setTextViewText(R.id.mode_selector, context.getString(mode.title))
    val intent = TimelineWidgetModeSelectorActivity.createIntent(context, appWidgetId)

    // The label and the dropdown arrow share this one intent, so both open the mode picker for
    // this widget.
    val clickIntent = PendingIntent.getActivity(
        context,
        "1005_$appWidgetId".hashCode(),
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    views.setOnClickPendingIntent(R.id.mode_selector, clickIntent)

    views.setInt(R.id.dropdown, "setColorFilter", mainColor)
    views.setOnClickPendingIntent(R.id.dropdown, clickIntent)
}

/**
 * Rebuilds every placed widget in full, one updateWidget call per id. With no widgets placed,
 * takeIf yields null and nothing runs.
 */
fun AppWidgetManager.refreshLocaleWidgets(appContext: Context) {
    val cls = ComponentName(appContext.packageName, LogsWidgetProvider::class.java.name)
    getAppWidgetIds(cls).takeIf {
        it.isNotEmpty()
    }?.forEach {
        LogsWidgetProvider.updateWidget(appContext, it, this)
    }
}

/**
 * Makes each widget's timeline collection reload its data without rebuilding the rest of the
 * layout.
 */
fun AppWidgetManager.notifyTimelineWidgets(appContext: Context) {
    val cls = ComponentName(appContext.packageName, LogsWidgetProvider::class.java.name)
    getAppWidgetIds(cls).takeIf {
        it.isNotEmpty()
    }?.let {
        notifyAppWidgetViewDataChanged(it, R.id.timeline)
    }
}
