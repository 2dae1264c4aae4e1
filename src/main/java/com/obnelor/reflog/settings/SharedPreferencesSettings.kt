/*
 * Reads and writes app settings in one private SharedPreferences file, giving PreferencesStore
 * callers typed getters and setters over string keys. Each getter supplies its own default for an
 * absent key, so defaults live only at the read site. Per-widget values embed the widget id in the
 * key, and widget timeline settings fall back key by key to the global timeline settings. Timeline
 * and theme configs are saved through a single editor per call, and the companion hands out one
 * lazily built shared instance.
 */
package com.obnelor.reflog.settings

import android.content.Context
import android.content.SharedPreferences
import app.ui.util.emptyAsNull
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.datetime.nonZeroOrNull
import com.obnelor.reflog.features.appwidgets.FontScale
import com.obnelor.reflog.features.appwidgets.WidgetMode
import com.obnelor.reflog.features.appwidgets.toFontScale
import com.obnelor.reflog.features.appwidgets.toWidgetMode
import com.obnelor.reflog.features.reminders.relative.RelativeReminder
import com.obnelor.reflog.features.reminders.relative.RelativeTime
import com.obnelor.reflog.features.reminders.relative.toText
import com.obnelor.reflog.features.settings.backup.platform.BackupPlatform
import com.obnelor.reflog.features.settings.task.TaskDefaultTimeOption
import com.obnelor.reflog.features.settings.task.TaskDefaultTimeParser
import com.obnelor.reflog.features.settings.themes.AppTheme
import com.obnelor.reflog.features.settings.themes.ThemeConfig
import com.obnelor.reflog.features.settings.themes.ThemeModeParser
import com.obnelor.reflog.features.settings.themes.ThemeUtils
import com.obnelor.reflog.features.timeline.configuration.TimelineConfig
import com.obnelor.reflog.features.timeline.configuration.toTimelineSortMode
import org.threeten.bp.LocalTime

class SharedPreferencesSettings(context: Context) : PreferencesStore {

    /**
     * All five accessors return the same object held by instanceHolder; Kotlin's default lazy is
     * synchronized, so concurrent first calls still build only one instance.
     */
    companion object {
        private val instanceHolder = lazy(SettingsInitializer)

        val instance: SharedPreferencesSettings
            /**
             * The JvmName keeps this property's Java getter from clashing with the explicit
             * getInstance() below.
             */
            @JvmName("sharedInstance") get() = instanceHolder.value

        fun getInstance(): SharedPreferencesSettings = instance

        fun instance(): SharedPreferencesSettings = instance

        fun get(): SharedPreferencesSettings = instance

        fun getDefault(): SharedPreferencesSettings = instance

        fun preferences(): SharedPreferencesSettings = instance


        /**
         * Builds the settings from ReflogApp.instance on first access rather than from a Context
         * passed in by the caller.
         */
        private object SettingsInitializer : () -> SharedPreferencesSettings {
            override fun invoke(): SharedPreferencesSettings {
                return SharedPreferencesSettings(ReflogApp.instance)
            }
        }
    }

    private val prefsName = "settings_pref"
    /**
     * Every accessor in this class uses this one file. Setters call apply(), which updates the
     * in-memory map at once and writes to disk in the background, so a read straight after a set
     * sees the new value.
     */
    private val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    /**
     * The JvmName avoids a JVM signature clash between this property's getter and the
     * getFcmToken() method it delegates to.
     */
    val fcmToken: String?
        @JvmName("fcmTokenValue") get() = getFcmToken()

    /**
     * An absent key yields the empty default, and the result is passed through emptyAsNull;
     * setFcmToken removes the key instead of storing a blank value.
     */
    fun getFcmToken(): String? {
        return getString("fcm_token", "").emptyAsNull()
    }

    /**
     * The key is the type plus a suffix, e.g. type "alarm" reads "alarm_sonification". A missing
     * key reads as 1, while setSonification stores null as 0; either result is passed through
     * nonZeroOrNull.
     */
    fun getSonification(type: String): Int? {
        return getInt("${type}_sonification", 1).nonZeroOrNull()
    }

    /**
     * SharedPreferences.getString is nullable in Kotlin, so the elvis keeps the return non-null; a
     * value of another type under the key makes getString throw ClassCastException.
     */
    fun getString(key: String, defaultValue: String): String {
        return prefs.getString(key, defaultValue) ?: defaultValue
    }

    /**
     * Rebuilds the theme state from the six keys that saveThemeConfig writes together. Night times
     * are stored as seconds of day, and the defaults work out as 72000 / 3600 = 20 and 25200 /
     * 3600 = 7 hours. LocalTime.ofSecondOfDay throws for a value outside 0..86399; saveThemeConfig
     * writes toSecondOfDay results, which stay in that range.
     */
    fun getThemeConfig(): ThemeConfig {
        return ThemeConfig(
            themeMode = ThemeModeParser.fromValue(getInt("theme_mode", 0)),
            selectedTheme = ThemeUtils.themeFromId(
                getInt(
                    "selected_theme",
                    ThemeUtils.defaultTheme().id
                )
            ),
            dayTheme = ThemeUtils.themeOrDefault(
                getInt(
                    "day_theme",
                    AppTheme.OCEAN.id
                ), AppTheme.OCEAN
            ),
            nightTheme = ThemeUtils.themeOrDefault(
                getInt(
                    "night_theme",
                    AppTheme.DARK.id
                ), AppTheme.DARK
            ),
            nightThemeTimes = LocalTime.ofSecondOfDay(getInt("night_theme_start_time", 72000).toLong()) to LocalTime.ofSecondOfDay(getInt("night_theme_end_time", (60 * 60 * 7)).toLong()) // 20hr to 7hr
        )
    }

    /**
     * The key embeds both parts, e.g. widgetId 4 and key "compact" read
     * "appwidget_bool_state_compact_4"; setWidgetBoolState writes the same pattern.
     */
    fun getWidgetBoolState(widgetId: Int, key: String, defaultValue: Boolean): Boolean {
        return getBoolean("appwidget_bool_state_${key}_${widgetId}", defaultValue)
    }

    /**
     * Same key pattern as the boolean state, with an "appwidget_int_state_" prefix;
     * setWidgetIntState writes it.
     */
    fun getWidgetIntState(widgetId: Int, key: String, defaultValue: Int): Int {
        return getInt("appwidget_int_state_${key}_${widgetId}", defaultValue)
    }

    /**
     * Returns 0 when no version has been recorded for workerName; setWorkerVersion writes the same
     * key.
     */
    fun getWorkerVersion(workerName: String): Int {
        return getInt("work_manager_worker_version_${workerName}", 0)
    }

    fun isCalendarSyncEnabled(): Boolean {
        return getBoolean("enable_calendar_sync", false)
    }

    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun setAllPageDefault(enabled: Boolean) {
        putBoolean("board_config_all_page_default", enabled)
    }

    fun setCalendarSyncEnabled(enabled: Boolean) {
        putBoolean("enable_calendar_sync", enabled)
    }

    /**
     * When token is null, or emptyAsNull gives null for it, the key is removed so getFcmToken
     * falls back to its default; otherwise the emptyAsNull result is stored.
     */
    fun setFcmToken(token: String?) {
        if (token != null && token.emptyAsNull() != null) {
            putString("fcm_token", token.emptyAsNull()!!)
        } else {
            removeKey("fcm_token")
        }
    }

    /**
     * Null is stored as 0, whereas an absent key reads back as 1 in getSonification, so clearing a
     * value differs from never setting it.
     */
    fun setSonification(type: String, value: Int?) {
        putInt("${type}_sonification", value ?: 0)
    }

    /**
     * Writes the same key that saveThemeConfig and getSelectedTheme use, changing only the
     * selected theme and leaving the other theme keys untouched.
     */
    fun setSelectedTheme(theme: AppTheme) {
        prefs.edit().putInt("selected_theme", theme.id).apply()
    }

    /**
     * One editor and one apply cover all six keys, so the config is written together rather than
     * as six separate edits. Start and end go in through toSecondOfDay so getThemeConfig can
     * rebuild them with ofSecondOfDay.
     */
    fun saveThemeConfig(state: ThemeConfig) {
        val editor = prefs.edit()

        editor.putInt("theme_mode", state.themeMode.value)
        editor.putInt("selected_theme", state.selectedTheme.id)
        editor.putInt("day_theme", state.dayTheme.id)
        editor.putInt("night_theme", state.nightTheme.id)
        editor.putInt("night_theme_start_time", state.nightThemeTimes.first.toSecondOfDay())
        editor.putInt("night_theme_end_time", state.nightThemeTimes.second.toSecondOfDay())
        editor.apply()
    }

    fun setWidgetBoolState(widgetId: Int, key: String, enabled: Boolean) {
        putBoolean("appwidget_bool_state_${key}_${widgetId}", enabled)
    }

    /**
     * Stored as the enum's int value; getWidgetFontScale reads it back with a default of 1 and
     * converts it with toFontScale.
     */
    fun setWidgetFontScale(widgetId: Int, scale: FontScale) {
        putInt("appwidget_font_scale_${widgetId}", scale.value)
    }

    fun setWidgetIntState(widgetId: Int, key: String, value: Int) {
        putInt("appwidget_int_state_${key}_${widgetId}", value)
    }

    /**
     * Stores the mode's value, which getWidgetMode converts back with toWidgetMode, using 0 when
     * the key is absent.
     */
    fun setWidgetMode(widgetId: Int, mode: WidgetMode) {
        putInt("appwidget_mode_${widgetId}", mode.value)
    }

    /**
     * Read back by getWidgetOpacity, which returns 100 for a widget that has never been set.
     */
    fun setWidgetOpacity(widgetId: Int, opacity: Int) {
        prefs.edit().putInt("appwidget_opacity_${widgetId}", opacity).apply()
    }

    /**
     * Global timeline settings. Each field reads its own key with its own default, and every one
     * of these keys is also written by saveTimelineConfig with a null widget id. Day counts
     * default to 30 for reminders and calendar events and to -1 for repeating tasks. itemOrder is
     * stored as an int and converted with toTimelineSortMode.
     */
    override fun getTimelineConfig(): TimelineConfig {
        return TimelineConfig(
            showTags = prefs.getBoolean("tl_show_tags", true),
            showTimestamp = prefs.getBoolean("tl_show_timestamp", true),
            showCalendarEventColor = prefs.getBoolean("tl_show_calendar_event_color", true),
            dateOrderDesc = prefs.getBoolean("tl_order_desc", false),
            itemOrder = prefs.getInt("tl_item_order", 0).toTimelineSortMode(),
            showDescription = prefs.getBoolean("tl_show_description", true),
            showNotes = prefs.getBoolean("tl_show_notes", true),
            showChecklists = prefs.getBoolean("tl_show_checklists", true),
            showCompletedChecklists = prefs.getBoolean("tl_show_completed_checklists", false),
            showDrafts = getBoolean("tl_show_drafts", true),
            showCompletedTasks = getBoolean("tl_show_completed_tasks", true),
            showCompletedDrafts = getBoolean("tl_show_completed_drafts", true),
            showEmptyDates = getBoolean("tl_show_empty_dates", true),
            showReminders = prefs.getInt("tl_show_reminder_days", 30),
            showEvents = prefs.getInt("tl_show_calendar_events_days", 30),
            showRepeatingTasks = getInt("tl_show_repeating_tasks_days", -1),
            showCards = getBoolean("tl_show_timeline_cards", true)
        )
    }

    /**
     * Stored as the theme id; getWidgetTheme maps it back with themeFromId and defaults to DARK's
     * id.
     */
    fun setWidgetTheme(widgetId: Int, theme: AppTheme) {
        prefs.edit().putInt("appwidget_theme_$widgetId", theme.id).apply()
    }

    override fun setMoveCompletedChecklistItemsToBottom(enabled: Boolean) {
        putBoolean("move_completed_checklist_items_to_bottom", enabled)
    }

    fun setWorkerVersion(workerName: String, version: Int) {
        putInt("work_manager_worker_version_${workerName}", version)
    }

    override fun getWidgetMode(widgetId: Int): WidgetMode {
        return getInt("appwidget_mode_${widgetId}", 0).toWidgetMode()
    }

    /**
     * The default text comes from toText on a RelativeReminder of BEFORE and 15 and is used only
     * when the key is absent; the stored or default text is then passed through emptyAsNull.
     */
    override fun getDefaultReminder(): String? {
        val default = toText(RelativeReminder(RelativeTime.BEFORE, 15L))
        return getString("task_default_reminder", default).emptyAsNull()
    }

    /**
     * Each field reads the widget-prefixed key and falls back to the global value from
     * getTimelineConfig, which has its own default. For example, with widgetId 5 the lookup order
     * is "widget_5_tl_show_tags", then "tl_show_tags", then true. itemOrder falls back through its
     * int value, so the same toTimelineSortMode conversion applies.
     */
    override fun getWidgetTimelineConfig(widgetId: Int): TimelineConfig {
        val default = getTimelineConfig()
        return TimelineConfig(
            showTags = prefs.getBoolean(widgetKey(widgetId, "tl_show_tags"), default.showTags),
            showTimestamp = prefs.getBoolean(widgetKey(widgetId, "tl_show_timestamp"), default.showTimestamp),
            showCalendarEventColor = prefs.getBoolean(widgetKey(widgetId, "tl_show_calendar_event_color"), default.showCalendarEventColor),
            dateOrderDesc = prefs.getBoolean(widgetKey(widgetId, "tl_order_desc"), default.dateOrderDesc),
            itemOrder = prefs.getInt(widgetKey(widgetId, "tl_item_order"), default.itemOrder.value).toTimelineSortMode(),
            showDescription = prefs.getBoolean(widgetKey(widgetId, "tl_show_description"), default.showDescription),
            showNotes = prefs.getBoolean(widgetKey(widgetId, "tl_show_notes"), default.showNotes),
            showChecklists = prefs.getBoolean(widgetKey(widgetId, "tl_show_checklists"), default.showChecklists),
            showCompletedChecklists = prefs.getBoolean(widgetKey(widgetId, "tl_show_completed_checklists"), default.showCompletedChecklists),
            showDrafts = prefs.getBoolean(widgetKey(widgetId, "tl_show_drafts"), default.showDrafts),
            showCompletedTasks = prefs.getBoolean(widgetKey(widgetId, "tl_show_completed_tasks"), default.showCompletedTasks),
            showCompletedDrafts = prefs.getBoolean(widgetKey(widgetId, "tl_show_completed_drafts"), default.showCompletedDrafts),
            showEmptyDates = prefs.getBoolean(widgetKey(widgetId, "tl_show_empty_dates"), default.showEmptyDates),
            showReminders = prefs.getInt(widgetKey(widgetId, "tl_show_reminder_days"), default.showReminders),
            showEvents = prefs.getInt(widgetKey(widgetId, "tl_show_calendar_events_days"), default.showEvents),
            showRepeatingTasks = prefs.getInt(widgetKey(widgetId, "tl_show_repeating_tasks_days"), default.showRepeatingTasks),
            showCards = prefs.getBoolean(widgetKey(widgetId, "tl_show_timeline_cards"), default.showCards)
        )
    }

    override fun setDefaultReminderAdded(enabled: Boolean) {
        prefs.edit().putBoolean("default_reminder_added", enabled).apply()
    }

    /**
     * The key is per space, e.g. space "work" reads "task_default_time_work"; an absent key gives
     * AUTO's value before TaskDefaultTimeParser maps the int to an option.
     */
    override fun getTaskDefaultTime(space: String): TaskDefaultTimeOption {
        return TaskDefaultTimeParser.taskDefaultTimeOption(getInt("task_default_time_${space}", TaskDefaultTimeOption.AUTO.value))
    }

    /**
     * Backs most int reads in this class; like other SharedPreferences getters it throws
     * ClassCastException if the key holds a non-int value.
     */
    override fun getInt(key: String, defaultValue: Int): Int {
        return prefs.getInt(key, defaultValue)
    }

    override fun getWidgetFontScale(widgetId: Int): FontScale {
        return getInt("appwidget_font_scale_${widgetId}", 1).toFontScale()
    }

    override fun isMoveCompletedChecklistItemsToBottom(): Boolean {
        return getBoolean("move_completed_checklist_items_to_bottom", false)
    }

    /**
     * Each platform gets its own key built from platform.key; isCloudBackupEnabled reads it back
     * with a default of false.
     */
    override fun setCloudBackupEnabled(platform: BackupPlatform, enabled: Boolean) {
        putBoolean("enable_cloud_backup_${platform.key}", enabled)
    }

    override fun isBoardConfigAllPageDefault(): Boolean {
        return getBoolean("board_config_all_page_default", false)
    }

    /**
     * Both ends are written through one editor and one apply; getWidgetDateRange reads them back
     * with defaults of 7 and 14.
     */
    override fun setWidgetDateRange(widgetId: Int, startDate: Int, endDate: Int) {
        prefs.edit().putInt("appwidget_start_date_${widgetId}", startDate)
            .putInt("appwidget_end_date_${widgetId}", endDate).apply()
    }

    /**
     * Null is stored as an empty string rather than removing the key, so the toText default in
     * getDefaultReminder stops applying once this has been called.
     */
    override fun setTaskDefaultReminder(reminder: String?) {
        putString("task_default_reminder", reminder ?: "")
    }

    override fun getWidgetTheme(widgetId: Int): AppTheme {
        return ThemeUtils.themeFromId(prefs.getInt("appwidget_theme_$widgetId", AppTheme.DARK.id))
    }

    override fun isDefaultReminderAdded(): Boolean {
        return prefs.getBoolean("default_reminder_added", false)
    }

    override fun setTaskDefaultTime(space: String, option: TaskDefaultTimeOption) {
        putInt("task_default_time_${space}", option.value)
    }

    override fun getWidgetOpacity(widgetId: Int): Int {
        return prefs.getInt("appwidget_opacity_$widgetId", 100)
    }

    override fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    override fun isCloudBackupEnabled(platform: BackupPlatform): Boolean {
        return getBoolean("enable_cloud_backup_${platform.key}", false)
    }

    override fun setTlDayMore(enabled: Boolean) {
        putBoolean("tl_day_more", enabled)
    }

    override fun isTlDayMore(): Boolean {
        return getBoolean("tl_day_more", false)
    }

    /**
     * The first value is the start and the second the end; each falls back on its own, to 7 for
     * the start and 14 for the end.
     */
    override fun getWidgetDateRange(widgetId: Int): Pair<Int, Int> {
        return getInt("appwidget_start_date_${widgetId}", 7) to getInt("appwidget_end_date_${widgetId}", 14)
    }

    override fun getSelectedTheme(): AppTheme {
        return ThemeUtils.themeFromId(getInt("selected_theme", ThemeUtils.defaultTheme().id))
    }

    /**
     * Both save entry points share saveTimelineConfig; null selects the global keys that
     * getTimelineConfig reads.
     */
    override fun saveTimelineConfigDefault(config: TimelineConfig) {
        saveTimelineConfig(null, config)
    }

    override fun saveWidgetTimelineConfig(widgetId: Int, config: TimelineConfig) {
        saveTimelineConfig(widgetId, config)
    }

    /**
     * Used by setFcmToken, so a cleared token reads as that key's default again.
     */
    fun removeKey(key: String) {
        prefs.edit().remove(key).apply()
    }

    private fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return prefs.getBoolean(key, defaultValue)
    }

    /**
     * For example, widgetId 5 and "tl_show_notes" give "widget_5_tl_show_notes". Only timeline
     * settings use this prefix; the other widget settings use "appwidget_..._<id>" keys.
     */
    private fun widgetKey(widgetId: Int, key: String): String {
        return "widget_${widgetId}_$key"
    }

    /**
     * Returns the plain key when widgetId is null and the widget-prefixed key otherwise; the int
     * overload of putInt uses it too.
     */
    private fun booleanKey(widgetId: Int?, key: String): String {
        if (widgetId == null) {
            return key
        }
        return widgetKey(widgetId, key)
    }

    private fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    /**
     * Stages the value into the caller's editor without applying it, so saveTimelineConfig can
     * commit all fields together.
     */
    private fun putBoolean(edit: SharedPreferences.Editor, widgetId: Int?, key: String, value: Boolean) {
        edit.putBoolean(booleanKey(widgetId, key), value)
    }

    private fun putInt(edit: SharedPreferences.Editor, widgetId: Int?, key: String, value: Int) {
        edit.putInt(booleanKey(widgetId, key), value)
    }

    /**
     * Writes all 17 timeline fields through one editor and one apply. A null widgetId writes the
     * global keys; otherwise it writes the widget-prefixed keys that getWidgetTimelineConfig
     * checks first. Every key read by getTimelineConfig is written here, so a new TimelineConfig
     * field needs a line in both places.
     */
    private fun saveTimelineConfig(widgetId: Int?, config: TimelineConfig) {
        val editor = prefs.edit()
        putBoolean(editor, widgetId, "tl_show_tags", config.showTags)
        putBoolean(editor, widgetId, "tl_order_desc", config.dateOrderDesc)
        putBoolean(editor, widgetId, "tl_show_timestamp", config.showTimestamp)
        putBoolean(editor, widgetId, "tl_show_calendar_event_color", config.showCalendarEventColor)
        putInt(editor, widgetId, "tl_item_order", config.itemOrder.value)
        putBoolean(editor, widgetId, "tl_show_description", config.showDescription)
        putBoolean(editor, widgetId, "tl_show_notes", config.showNotes)
        putBoolean(editor, widgetId, "tl_show_checklists", config.showChecklists)
        putBoolean(editor, widgetId, "tl_show_completed_checklists", config.showCompletedChecklists)
        putBoolean(editor, widgetId, "tl_show_drafts", config.showDrafts)
        putBoolean(editor, widgetId, "tl_show_completed_tasks", config.showCompletedTasks)
        putBoolean(editor, widgetId, "tl_show_completed_drafts", config.showCompletedDrafts)
        putBoolean(editor, widgetId, "tl_show_empty_dates", config.showEmptyDates)
        putInt(editor, widgetId, "tl_show_repeating_tasks_days", config.showRepeatingTasks)
        putInt(editor, widgetId, "tl_show_reminder_days", config.showReminders)
        putInt(editor, widgetId, "tl_show_calendar_events_days", config.showEvents)
        putBoolean(editor, widgetId, "tl_show_timeline_cards", config.showCards)
        editor.apply()
    }

}
