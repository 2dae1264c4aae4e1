package com.obnelor.reflog.settings

import com.obnelor.reflog.features.appwidgets.FontScale
import com.obnelor.reflog.features.appwidgets.WidgetMode
import com.obnelor.reflog.features.settings.backup.platform.BackupPlatform
import com.obnelor.reflog.features.settings.task.TaskDefaultTimeOption
import com.obnelor.reflog.features.settings.themes.AppTheme
import com.obnelor.reflog.features.timeline.configuration.TimelineConfig

/**
 * The app settings as the screens see them; SharedPreferencesSettings keeps them.
 */
interface PreferencesStore {
    fun getTimelineConfig(): TimelineConfig
    fun setMoveCompletedChecklistItemsToBottom(enabled: Boolean)
    fun getWidgetMode(widgetId: Int): WidgetMode
    fun getDefaultReminder(): String?
    fun getWidgetTimelineConfig(widgetId: Int): TimelineConfig
    fun setDefaultReminderAdded(enabled: Boolean)
    fun getTaskDefaultTime(space: String): TaskDefaultTimeOption
    fun getInt(key: String, defaultValue: Int): Int
    fun getWidgetFontScale(widgetId: Int): FontScale
    fun isMoveCompletedChecklistItemsToBottom(): Boolean
    fun setCloudBackupEnabled(platform: BackupPlatform, enabled: Boolean)
    fun isBoardConfigAllPageDefault(): Boolean
    fun setWidgetDateRange(widgetId: Int, startDate: Int, endDate: Int)
    fun setTaskDefaultReminder(reminder: String?)
    fun getWidgetTheme(widgetId: Int): AppTheme
    fun isDefaultReminderAdded(): Boolean
    fun setTaskDefaultTime(space: String, option: TaskDefaultTimeOption)
    fun getWidgetOpacity(widgetId: Int): Int
    fun putInt(key: String, value: Int)
    fun isCloudBackupEnabled(platform: BackupPlatform): Boolean
    fun setTlDayMore(enabled: Boolean)
    fun isTlDayMore(): Boolean
    fun getWidgetDateRange(widgetId: Int): Pair<Int, Int>
    fun getSelectedTheme(): AppTheme
    fun saveTimelineConfigDefault(config: TimelineConfig)
    fun saveWidgetTimelineConfig(widgetId: Int, config: TimelineConfig)
}
