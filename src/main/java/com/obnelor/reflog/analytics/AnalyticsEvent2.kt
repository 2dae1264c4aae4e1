/*
 * Factories for reminder, onboarding, review, task generator, backup and permission events. Each
 * gives an AnalyticsEvent with a fixed name and its parameters. Most only build the event;
 * onUpdateDialogShown and onForcedUpdateDialogShown track theirs at once through Analytics.
 * Nullable parameters such as version or interval stay in the map as null and become a null String
 * when bundled.
 */
package com.obnelor.reflog.analytics

import com.obnelor.reflog.features.settings.backup.platform.BackupPlatform

/**
 * Events of reminders, onboarding, review and app updates.
 */
object AnalyticsEvent2 {

    fun onboardingCompleted(version: String?): AnalyticsEvent =
        AnalyticsEvent("onboarding_completed", mapOf("version" to version))

    /**
     * interval is an Int, so AnalyticsEvent.bundleOf stores it as a Long, while a null interval
     * stays a null String.
     */
    fun reminderCreated(repeatMode: String, interval: Int?): AnalyticsEvent =
        AnalyticsEvent("reminder_created", mapOf("repeat_mode" to repeatMode, "interval" to interval))

    fun reminderUpdated(repeatMode: String, interval: Int?): AnalyticsEvent =
        AnalyticsEvent("reminder_updated", mapOf("repeat_mode" to repeatMode, "interval" to interval))

    /**
     * skipSync is bundled as the string "true" or "false".
     */
    fun reminderDeleted(repeatMode: String, skipSync: Boolean): AnalyticsEvent =
        AnalyticsEvent("reminder_deleted", mapOf("repeat_mode" to repeatMode, "skip_sync" to skipSync))

    fun reminderToggled(enabled: Boolean, skipSync: Boolean): AnalyticsEvent =
        AnalyticsEvent("reminder_toggled", mapOf("enabled" to enabled, "skip_sync" to skipSync))

    fun reviewBannerShown(): AnalyticsEvent = AnalyticsEvent("review_banner_shown")

    fun reviewFlowCompleted(): AnalyticsEvent = AnalyticsEvent("review_flow_completed")

    /**
     * Tracks that the optional update dialog was shown.
     */
    fun onUpdateDialogShown() {
        // Tracked directly rather than returned, unlike the factories above.
        Analytics.track(AnalyticsEvent("update_dialog_shown"))
    }

    /**
     * Tracks that the forced update dialog was shown.
     */
    fun onForcedUpdateDialogShown() {
        Analytics.track(AnalyticsEvent("forced_update_dialog_shown"))
    }

    /**
     * A second AppUpdateTracker, separate from AnalyticsEvent.AppUpdateTracker and from the
     * top-level one in this package. A caller picks it by qualifying it with AnalyticsEvent2.
     */
    object AppUpdateTracker {
        fun reminderSnoozed(minutes: Int): AnalyticsEvent = AnalyticsEvent("reminder_snoozed", mapOf("minutes" to minutes))

        /**
         * source may be any object; only its toString() is kept, or null.
         */
        fun noteRescheduled(source: Any?): AnalyticsEvent = AnalyticsEvent("note_rescheduled", mapOf("source" to source?.toString()))

        fun taskNotFound(): AnalyticsEvent = AnalyticsEvent("task_generator_task_not_found")

        fun taskSynced(): AnalyticsEvent = AnalyticsEvent("task_generator_task_synced")

        fun taskDeleted(): AnalyticsEvent = AnalyticsEvent("task_generator_task_deleted")

        fun tasksCreated(count: Int): AnalyticsEvent = AnalyticsEvent("task_generator_created", mapOf("count" to count))

        fun tasksDeleted(count: Int): AnalyticsEvent = AnalyticsEvent("task_generator_deleted", mapOf("count" to count))

        fun tasksUpdated(count: Int): AnalyticsEvent = AnalyticsEvent("task_generator_updated", mapOf("count" to count))

        /**
         * Only the platform's key goes into the event, not the platform object.
         */
        fun backupPlatformSelected(platform: BackupPlatform): AnalyticsEvent =
            AnalyticsEvent("backup_platform_selected", mapOf("platform" to platform.key))

        fun loginEvent(platform: BackupPlatform): AnalyticsEvent = AnalyticsEvent("backup_login", mapOf("platform" to platform.key))

        fun logoutEvent(platform: BackupPlatform): AnalyticsEvent = AnalyticsEvent("backup_logout", mapOf("platform" to platform.key))

        /**
         * minutes is a Long and stays one when bundled; a null minutes stays a null entry.
         */
        fun trackReminderUpdated(source: Any?, pattern: String, minutes: Long?): AnalyticsEvent =
            AnalyticsEvent("note_reminder_updated", mapOf("source" to source?.toString(), "pattern" to pattern, "minutes" to minutes))

        fun trackReminderRemoved(): AnalyticsEvent = AnalyticsEvent("note_reminder_removed")

        /**
         * count is widened to a Long when bundled, so 5 becomes 5L.
         */
        fun create(action: String, count: Int): AnalyticsEvent = AnalyticsEvent("bulk_action", mapOf("action" to action, "count" to count))

        fun calendarPermissionGranted(): AnalyticsEvent = AnalyticsEvent("calendar_permission_granted")

        fun calendarPermissionDenied(): AnalyticsEvent = AnalyticsEvent("calendar_permission_denied")

        fun batterySettingsOpened(): AnalyticsEvent = AnalyticsEvent("battery_settings_opened")

        fun notificationSettingsOpened(): AnalyticsEvent = AnalyticsEvent("notification_settings_opened")
    }
}
