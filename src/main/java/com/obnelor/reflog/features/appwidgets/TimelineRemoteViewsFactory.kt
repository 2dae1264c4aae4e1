/*
 * Supplies the rows of one home-screen widget's scrolling list and keeps that list scrolled to
 * today. onCreate starts a worker HandlerThread, reads the widget's settings, creates the loader
 * and subscribes to the "reload" and "scroll_today" ResultBus topics. onDataSetChanged reloads
 * items for the widget's mode, then queues a delayed scroll update on the worker thread. getViewAt
 * turns each item into a bound RemoteViews. The fields items and lastRenderedDate are shared by
 * these paths, and the @Synchronized methods guard them.
 */
package com.obnelor.reflog.features.appwidgets

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.view.ContextThemeWrapper
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.datetime.logInfo
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.features.appwidgets.configure.WidgetConfigurationState
import com.obnelor.reflog.features.appwidgets.remoteviews.DayHeaderRemoteViews
import com.obnelor.reflog.features.appwidgets.remoteviews.EmptyRemoteViews
import com.obnelor.reflog.features.appwidgets.remoteviews.NoteRemoteViews
import com.obnelor.reflog.features.appwidgets.remoteviews.ReminderRemoteViews
import com.obnelor.reflog.features.appwidgets.remoteviews.SeparatorRemoteViews
import com.obnelor.reflog.features.appwidgets.remoteviews.EventRemoteViews
import com.obnelor.reflog.features.appwidgets.remoteviews.TaskRemoteViews
import com.obnelor.reflog.features.appwidgets.remoteviews.TimelineItemRemoteViews
import com.obnelor.reflog.features.appwidgets.timeline.WidgetTimelineLoader
import com.obnelor.reflog.features.tags.color.TagColorHelper
import com.obnelor.reflog.features.timeline.TimelineItem
import com.xiayihui.tools.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDate

/**
 * appWidgetId ties this factory to one widget; bus messages carrying any other id are ignored.
 */
class TimelineRemoteViewsFactory(private val appContext: Context, private val appWidgetId: Int) : RemoteViewsService.RemoteViewsFactory {

    /**
     * Replaced as a whole on each load; getCount, getItemId and getViewAt all read this list.
     */
    private var items: List<TimelineItem> = emptyList()
    private val widgetPreferences: SharedPreferencesSettings = SharedPreferencesSettings(appContext)
    /**
     * The mode used at the last load; when the stored mode differs, the scroll position is
     * computed again.
     */
    private var currentMode: WidgetMode

    private var itemLoader: WidgetTimelineLoader? = null

    private lateinit var theme: WidgetTheme
    private lateinit var fontScale: FontScale
    /**
     * Holds the functions returned by bus.subscribe; each one is called once and removed, oldest
     * first, in onCreate and onDestroy.
     */
    private val cleanupActions = ArrayList<() -> Unit>()

    private lateinit var tagColorHelper: TagColorHelper

    /**
     * Set by refreshSettings and read only when loading in TIMELINE mode.
     */
    private lateinit var startDate: LocalDate
    private lateinit var endDate: LocalDate

    init {
        LocalDate.now()
        currentMode = widgetPreferences.getWidgetMode(appWidgetId)
    }

    override fun onCreate() {
        // Delayed scroll updates and scroll_today work run on this thread's looper.
        val handlerThread = HandlerThread("TimelineRemoteViewsService-Worker")
        handlerThread.start()
        handler = Handler(handlerThread.looper)

        refreshSettings()
        itemLoader = WidgetTimelineLoader(appContext)

        lastRenderedDate = null

        // Runs and removes any actions left from an earlier onCreate before the new subscriptions
        // are added.
        while (cleanupActions.isNotEmpty()) {
            cleanupActions.removeAt(0)()
        }

        val bus = ResultBus.default

        // Re-apply the scroll position when this widget is asked to jump to today.
        cleanupActions.add(
            bus.subscribe("scroll_today") {
                // The payload is a widget id, and the topic is finished for any Int payload,
                // whether or not it matches this widget.
                if (it is Int) {
                    if (appWidgetId == it) {
                        handler?.post {
                            // Clearing the marker lets updateScrollPosition scroll again today.
                            lastRenderedDate = null
                            LocalDate.now()
                            val appWidgetManager = AppWidgetManager.getInstance(appContext)
                            appWidgetManager.notifyTimelineWidgets(appContext)
                        }
                    }
                    bus.finish("scroll_today")
                }
            }
        )

        // Reload the widget data off the main thread when this widget asks for a reload.
        cleanupActions.add(
            bus.subscribe("reload") {
                if (it is Int) {
                    if (appWidgetId == it) {
                        // onDataSetChanged is run inside withIo from a coroutine; its
                        // @Synchronized lock serializes it with framework calls.
                        GlobalScope.launch {
                            withIo {
                                onDataSetChanged()
                            }
                        }
                    }
                    bus.finish("reload")
                }
            }
        )
    }

    private var handler: Handler? = null

    @SuppressLint("CheckResult")
    @Synchronized
    override fun onDataSetChanged() {
        refreshSettings()

        // The mode is read separately from refreshSettings and picks which loader query runs.
        val mode = widgetPreferences.getWidgetMode(appWidgetId)

        // Before onCreate has created the loader, this returns early: items stay as they were and
        // no scroll update is queued.
        items = itemLoader?.run {
            when (mode) {
                WidgetMode.TIMELINE -> getAgendaItems(appWidgetId, startDate, endDate)
                WidgetMode.UNPLANNED_TASKS -> getUnplannedTasks(appWidgetId)
                WidgetMode.UNPLANNED_NOTES -> getUnplannedNotes(appWidgetId)
            }
        } ?: return

        if (mode != currentMode) {
            lastRenderedDate = null
            currentMode = mode
        }

        // A fresh base layout is created only to carry the scroll position for a partial update.
        val remoteViews = RemoteViews(appContext.packageName, R.layout.appwidget_base_layout)
        // Runs 200 ms later on the worker thread, after the new items are in place.
        handler?.postDelayed({
            updateScrollPosition(remoteViews)
        }, 200)
    }

    private var lastRenderedDate: LocalDate? = null

    // Scrolls the list to the middle of today's entries, at most once per day.
    @Synchronized
    private fun updateScrollPosition(remoteViews: RemoteViews) {
        val today = LocalDate.now()
        // Limits scrolling to once per day unless the marker is cleared by a mode change,
        // scroll_today, onCreate or onDestroy.
        if (lastRenderedDate == today) {
            return
        }

        val appWidgetManager = AppWidgetManager.getInstance(appContext)

        // Candidates are today's day header, notes and tasks stamped today, reminders dated today,
        // and every HeaderItem whatever its date; events are never candidates.
        val currentIndices = items.mapIndexedNotNull { index, item ->
            when (item) {
                is TimelineItem.DayHeaderItem -> if (item.date == today) index else null
                is TimelineItem.NoteItem -> if (item.timestamp?.toLocalDate() == today) index else null
                is TimelineItem.TaskItem -> if (item.timestamp?.toLocalDate() == today) index else null
                is TimelineItem.ReminderItem -> if (item.date == today) index else null
                is TimelineItem.HeaderItem -> index
                else -> null
            }
        }.sorted()

        // The middle candidate is chosen: for indices [3, 4, 5, 9] the size is 4, so element 2,
        // position 5, is used. With no candidates nothing scrolls, but the day is still marked as
        // done.
        currentIndices.getOrNull(currentIndices.size / 2)?.let {
            remoteViews.setScrollPosition(R.id.timeline, it)
            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews)
        }

        lastRenderedDate = today
    }

    /**
     * Rebuilds the theme, font scale, tag colours and date window from the stored settings; it
     * must run before items are loaded or rendered.
     */
    private fun refreshSettings(): WidgetConfigurationState {
        val settings = WidgetConfigurationState.fromPreferences(appWidgetId, widgetPreferences)
        val themeRes = settings.theme.styleRes
        val appTheme = ContextThemeWrapper(appContext, themeRes).theme
        theme = WidgetTheme(appContext, appTheme)
        fontScale = settings.fontScale
        tagColorHelper = TagColorHelper(appContext)

        val today = LocalDate.now()
        val dayRange = widgetPreferences.getWidgetDateRange(appWidgetId)
        // For a range of (3, 7), the window runs from 3 days before today to 7 days after it.
        startDate = today.minusDays(dayRange.first.toLong())
        endDate = today.plusDays(dayRange.second.toLong())

        return settings
    }

    override fun getLoadingView(): RemoteViews? {
        return null
    }

    override fun getItemId(position: Int): Long {
        // Positions outside the list get -1.
        return items.getOrNull(position)?.id() ?: -1L
    }

    override fun hasStableIds(): Boolean = true
    /**
     * Matches the eight item kinds handled in getViewAt.
     */
    override fun getViewTypeCount(): Int = 8
    override fun getCount() = items.size

    override fun getViewAt(position: Int): RemoteViews? {
        // Out-of-range positions, possible after a reload shrinks the list, give no view.
        if (position < 0 || position >= items.size) {
            return null
        }

        val item = items[position]
        val remoteView = when (item) {
            is TimelineItem.DayHeaderItem -> DayHeaderRemoteViews(appContext, theme, item)
            is TimelineItem.NoteItem -> NoteRemoteViews(appContext, theme, tagColorHelper, item)
            is TimelineItem.TaskItem -> TaskRemoteViews(appContext, theme, tagColorHelper, item)
            is TimelineItem.ReminderItem -> ReminderRemoteViews(appContext, theme, tagColorHelper, item)
            is TimelineItem.EventItem -> EventRemoteViews(appContext, theme, tagColorHelper, item)
            is TimelineItem.HeaderItem -> EmptyRemoteViews(appContext, theme, item)
            is TimelineItem.ItemGroup -> TimelineItemRemoteViews(appContext, theme, item)
            is TimelineItem.ItemDivider -> SeparatorRemoteViews(appContext, theme, item)
            else -> {
                // Unknown kinds are logged and yield a null row.
                logInfo { "Unsupported item type: $item" }
                null
            }
        }

        // Each wrapper builds its views and then binds them with the current font scale.
        return remoteView?.run {
            val views = createRemoteViews()
            bind(views, fontScale)
            views
        }
    }

    override fun onDestroy() {
        lastRenderedDate = null
        // quitSafely still runs messages already due, but drops delayed ones such as a pending
        // scroll update.
        handler?.looper?.quitSafely()
        handler = null
        while (cleanupActions.isNotEmpty()) {
            cleanupActions.removeAt(0)()
        }
    }
}
