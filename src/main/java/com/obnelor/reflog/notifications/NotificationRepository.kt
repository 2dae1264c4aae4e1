/*
 * Keeps all notification settings in the single preferences file "notification_settings", with
 * keys built from a prefix and a tag or channel. "ids_<tag>" holds the item ids currently posted.
 * "sound_<channel>" holds a sound id, or 0 for none. "done_", "fullscreen_" and "pinned_" hold
 * per-channel switches, while "snooze_enabled" and "create_task_enabled" are global. One lazily
 * created instance, bound to the application, is shared by everyone who calls getInstance.
 */
package com.obnelor.reflog.notifications

import android.content.Context
import android.content.SharedPreferences
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.sound.ReminderSound

/**
 * Notification preferences per channel (done and snooze actions, full screen, pinned, sound), the
 * quick-add switch, and the ids of the notifications on screen per tag so they can be posted again
 * after a restart.
 */
class NotificationRepository(context: Context) {

    /**
     * Using the application context keeps the held preferences from pinning an activity.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("notification_settings", Context.MODE_PRIVATE)

    fun getIds(tag: String): List<String> {
        // A missing key gives an empty list. The order of the list follows the set and is not
        // defined.
        return prefs.getStringSet("ids_$tag", emptySet())?.toList() ?: emptyList()
    }

    fun addId(tag: String, id: String) {
        // The set returned by getStringSet must not be changed in place, so it is copied first.
        // Adding an id that is already present writes nothing.
        val ids = prefs.getStringSet("ids_$tag", emptySet()).orEmpty().toMutableSet()
        if (ids.add(id)) {
            prefs.edit().putStringSet("ids_$tag", ids).apply()
        }
    }

    fun removeId(tag: String, id: String) {
        val ids = prefs.getStringSet("ids_$tag", emptySet()).orEmpty().toMutableSet()
        // Removing an id that is not stored writes nothing.
        if (ids.remove(id)) {
            prefs.edit().putStringSet("ids_$tag", ids).apply()
        }
    }

    /**
     * null means the channel's own (system) sound.
     */
    fun findSound(channelId: String): ReminderSound? {
        // A missing key and a null sound are both stored as 0. Any id that matches no
        // ReminderSound also gives null.
        val id = prefs.getInt("sound_$channelId", 0)
        return ReminderSound.values().find { it.id == id }
    }

    fun setSound(channelId: String, sound: ReminderSound?) {
        prefs.edit().putInt("sound_$channelId", sound?.id ?: 0).apply()
    }

    /**
     * Unset switches default to on for done and full screen, and to off for pinned and quick-add.
     */
    fun isDoneEnabled(channelId: String): Boolean = prefs.getBoolean("done_$channelId", true)

    fun setDoneEnabled(channelId: String, enabled: Boolean) {
        prefs.edit().putBoolean("done_$channelId", enabled).apply()
    }

    fun isFullscreenEnabled(channelId: String): Boolean = prefs.getBoolean("fullscreen_$channelId", true)

    fun setFullscreenEnabled(channelId: String, enabled: Boolean) {
        prefs.edit().putBoolean("fullscreen_$channelId", enabled).apply()
    }

    fun isPinned(channelId: String): Boolean = prefs.getBoolean("pinned_$channelId", false)

    fun setPinned(channelId: String, pinned: Boolean) {
        prefs.edit().putBoolean("pinned_$channelId", pinned).apply()
    }

    /**
     * Snooze is a single switch for every channel, not one per channel.
     */
    fun isSnoozeEnabled(): Boolean = prefs.getBoolean("snooze_enabled", true)

    fun setSnoozeEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("snooze_enabled", enabled).apply()
    }

    fun isCreateTaskEnabled(): Boolean = prefs.getBoolean("create_task_enabled", false)

    fun setCreateTaskEnabled(enabled: Boolean) {
        prefs.edit().putBoolean("create_task_enabled", enabled).apply()
    }

    companion object {
        /**
         * The property's JVM getter would be getInstance(), which would clash with the function
         * below, so the getter is renamed.
         */
        @get:JvmName("instanceLazy")
        val instance: NotificationRepository by lazy { NotificationRepository(ReflogApp.getInstance()) }

        fun getInstance(): NotificationRepository = instance
    }
}
