/*
 * Creates the list factory for a timeline widget from the widget id that updateWidget put in the
 * adapter intent. A missing id yields INVALID_APPWIDGET_ID, and the factory gets a locale-wrapped
 * application context.
 */
package com.obnelor.reflog.features.appwidgets

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.RemoteViewsService
import com.obnelor.reflog.features.settings.language.LocaleContextWrapper

class TimelineRemoteViewsService : RemoteViewsService() {
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory {
        val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        return TimelineRemoteViewsFactory(LocaleContextWrapper.wrapWithContextPreferences(applicationContext), appWidgetId)
    }
}
