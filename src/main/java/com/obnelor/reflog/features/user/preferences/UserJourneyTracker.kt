/*
 * Records the user's journey in a private shared-preferences file named user_journey. Events are
 * kept as first and latest epoch-second timestamps under first_ and latest_ keys, counters under
 * count_, and user properties under user_property_. Each interface setter writes one of these
 * keys, and the matching getter reads it back, turning timestamps into day or minute spans from
 * now where needed. One lazily built instance, tied to the application object, is shared through
 * the companion.
 */
package com.obnelor.reflog.features.user.preferences

import android.content.Context
import app.ui.util.emptyAsNull
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.bookmark.support.BookmarkModel
import com.obnelor.reflog.core.db.entity.Tag
import com.obnelor.reflog.datetime.daysBetween
import com.obnelor.reflog.datetime.minutesBetween
import com.obnelor.reflog.datetime.nonNegativeOrNull
import com.obnelor.reflog.datetime.nonZeroLongOrNull
import com.obnelor.reflog.datetime.zonedDateTimeOf
import com.obnelor.reflog.features.board.BoardList2
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteFactory
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.reminders.Reminder2
import com.obnelor.reflog.features.settings.backup.platform.BackupPlatform
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

class UserJourneyTracker(context: Context): UserPreferences {

    companion object {
        /**
         * The instance is built on first access from the app instance, and getInstance and create
         * both return this same object.
         */
        @get:JvmName("instanceLazy")
        val instance: UserJourneyTracker by lazy {
            UserJourneyTracker(ReflogApp.instance)
        }

        fun getInstance(): UserJourneyTracker = instance

        fun create(): UserJourneyTracker = instance
    }

    /**
     * The application context is used so that the preferences outlive any activity.
     */
    private val prefs = context.applicationContext.getSharedPreferences("user_journey", Context.MODE_PRIVATE)

    // Stores the first (only once) and the latest time the flag was recorded
    fun putFlag(flag: String) {
        val time = ZonedDateTime.now().toEpochSecond()
        val editor = prefs.edit()

        // A stored 0 counts as never recorded. For example, calls at 100 and then at 200 leave
        // first_ at 100 and latest_ at 200, and each call writes both keys in one apply.
        if (prefs.getLong("first_$flag", 0) == 0L) {
            editor.putLong("first_$flag", time)
        }

        editor.putLong("latest_$flag", time)
        editor.apply()
    }

    private fun putValue(flag: String) {
        incrementCount("count_$flag")
    }

    private fun getFirstTime(flag: String): Long? {
        return nonZeroLongOrNull(prefs.getLong("first_$flag", 0))
    }

    private fun getLatestTime(flag: String): Long? {
        return nonZeroLongOrNull(prefs.getLong("latest_$flag", 0))
    }

    private fun incrementCount(key: String) {
        // Counts start at 0, so the first call stores 1; getIntValue reads the same count_ key.
        val i = prefs.getInt(key, 0)
        prefs.edit().putInt(key, i + 1).apply()
    }

    fun recordAppOpened() {
        putFlag("opened")
    }

    override fun setDefaultBoard(board: BoardList2?) {
        // A null board stores an empty string, which getUserId reads back as null.
        prefs.edit().putString("board_list_last_selected_uuid", board?.id ?: "").apply()
    }

    override fun setCurrentBoard(list: BoardList2) {
        putFlag("board_list_created")
    }

    override fun setSelectedTag(tag: Tag) {
        putFlag("tag_created")
    }

    override fun setReminderSettings(reminder: Reminder2) {
        putFlag("reminder_created")
    }

    override fun setSortOrder(bookmark: BookmarkModel) {
        putFlag("bookmark_created")
    }

    override fun setNoteFilter(note: Note2) {
        // The type index is stored for every note, but only TASK and LOG also record a creation
        // flag, and a task with reminders records a second flag.
        prefs.edit().putInt("note_type_last_created", NoteFactory.toIndex(note.type)).apply()
        when (note.type) {
            NoteType.TASK -> {
                putFlag("task_created")
                if (note.reminders.isNotEmpty()) {
                    putFlag("task_reminder_created")
                }
            }

            NoteType.LOG -> putFlag("note_created")

            else -> {}
        }
    }

    override fun setLastBackupTime(platform: BackupPlatform, time: Long) {
        prefs.edit().putLong("cloud_sync_${platform.key}", time).apply()
    }

    override fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun readBoolean(key: String, defaultValue: Boolean): Boolean {
        return prefs.getBoolean(key, defaultValue)
    }

    override fun putString(key: String, value: String?) {
        // Null, or a value that emptyAsNull turns to null, removes the property, so an empty input
        // clears the property instead of storing it.
        if (value == null || value.emptyAsNull() == null) {
            prefs.edit().remove("user_property_$key").apply()
        } else {
            prefs.edit().putString("user_property_$key", value.emptyAsNull()).apply()
        }
    }

    override fun removeValue(version: String) {
        putFlag("app_onboarding")
        // The version read by getOnboardingVersion is stored alongside the app_onboarding flag
        // that isTutorialShown checks.
        prefs.edit().putString("app_onboarding_version", version).apply()
    }

    override fun removeFlag(key: String) {
        putFlag("${key}_screen_opened")
    }

    override fun removeKey(key: String) {
        putFlag(key)
        // Records both timestamps and a use count under the same key; getBoolean, getLong and
        // getIntValue read them back.
        putValue(key)
    }

    override fun hasKey(key: String): Boolean {
        return getLatestTime("${key}_screen_opened") != null
    }

    override fun getBoolean(key: String): Boolean {
        return getFirstTime(key) != null
    }

    override fun getString(key: String): String? {
        return prefs.getString("user_property_$key", "")?.emptyAsNull()
    }

    fun getOnboardingVersion(): String? {
        return prefs.getString("app_onboarding_version", null)
    }

    override fun isLoggedIn(): Boolean {
        // True once setSortOrder has recorded bookmark_created at least once.
        return prefs.contains("first_bookmark_created")
    }

    override fun isSyncEnabled(): Boolean {
        return prefs.contains("first_reminder_created")
    }

    override fun getUserId(): String? {
        return prefs.getString("board_list_last_selected_uuid", "")?.emptyAsNull()
    }

    override fun getDefaultBoardId(): Long? {
        // Returns the epoch second of the first app open, as stored by recordAppOpened.
        return getFirstTime("opened")
    }

    override fun getDefaultNoteType(): NoteType? {
        // -1 marks that no type is stored, and it is passed to nonNegativeOrNull before the index
        // is mapped through NoteFactory.fromIndex.
        return nonNegativeOrNull(prefs.getInt("note_type_last_created", -1))?.let(NoteFactory::fromIndex)
    }

    override fun getIntOrNull(key: String): Int? {
        return getLatestTime(key)?.let {
            // toLocalDate drops the time of day, so only calendar dates reach daysBetween; a key
            // that was never recorded gives null.
            LocalDate.now().daysBetween(zonedDateTimeOf(it).toLocalDate()).toInt()
        }
    }

    override fun getIntValue(key: String): Int {
        return prefs.getInt("count_$key", 0)
    }

    override fun getSortOrder(): Int {
        val opened = ZonedDateTime.now()

        val tutorialCompleteTime = getFirstTime("opened")
        // Without a recorded first open, this falls back to now, so now is compared with itself.
        val lastUsedTime = tutorialCompleteTime?.let { zonedDateTimeOf(it) } ?: opened

        return opened.minutesBetween(lastUsedTime).toInt()
    }

    override fun getLaunchCount(): Int {
        // The first-open timestamp goes through the same date-only calculation, and the result is
        // 0 when no open was ever recorded.
        return getDefaultBoardId()?.let {
            val now = LocalDate.now()
            val startDate = zonedDateTimeOf(it).toLocalDate()

            now.daysBetween(startDate).toInt()
        } ?: 0
    }

    override fun isTutorialShown(): Boolean {
        return getLatestTime("app_onboarding") != null
    }

    override fun getLastBackupTime(platform: BackupPlatform): Long? {
        // Backup times are kept per platform key, and 0 is the default for a platform that
        // setLastBackupTime has never written.
        return nonZeroLongOrNull(prefs.getLong("cloud_sync_${platform.key}", 0))
    }

    override fun getLong(key: String): Long? {
        return getLatestTime(key)
    }
}
