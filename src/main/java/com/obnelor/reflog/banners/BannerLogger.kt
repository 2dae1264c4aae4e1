/*
 * Keeps banner history in the private "banners" SharedPreferences file, under keys built from the
 * banner id plus a suffix. The .seen and .action keys hold epoch seconds, .count holds a display
 * counter and .days holds the set of local dates the banner was shown on. displayed updates three
 * of these keys in one edit. tapped, dismissed and markDismissed all write the same .action time,
 * so the stored data can't tell them apart.
 */
package com.obnelor.reflog.banners

import android.content.Context
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/**
 * Remembers, per banner id, when it was seen and acted on (tapped or dismissed), how often it was
 * shown and on how many days.
 */
class BannerLogger(context: Context) {

    private val prefs = context.getSharedPreferences("banners", Context.MODE_PRIVATE)

    /**
     * Epoch seconds, the unit that time() converts back.
     */
    private fun now() = ZonedDateTime.now().toEpochSecond()

    private fun time(key: String): ZonedDateTime? {
        val seconds = prefs.getLong(key, -1)
        // A missing key reads as -1, so a negative value means never recorded. A stored instant is
        // read back in the device's current zone.
        return if (seconds < 0) null else ZonedDateTime.ofInstant(Instant.ofEpochSecond(seconds), ZoneId.systemDefault())
    }

    private fun days(id: String): Set<String> = prefs.getStringSet("$id.days", emptySet()) ?: emptySet()

    private fun acted(id: String) {
        prefs.edit().putLong("$id.action", now()).apply()
    }

    /**
     * The date is added as an ISO yyyy-MM-dd string, so a second display on the same day leaves
     * uniqueDays unchanged. For example, two displays on Monday and one on Tuesday give count 3
     * and uniqueDays 2.
     */
    fun displayed(id: String) {
        prefs.edit()
            .putLong("$id.seen", now())
            .putInt("$id.count", count(id) + 1)
            .putStringSet("$id.days", days(id) + LocalDate.now().toString())
            .apply()
    }

    fun tapped(id: String) = acted(id)

    fun dismissed(id: String) = acted(id)

    fun markDismissed(id: String) = acted(id)

    fun lastAction(id: String): ZonedDateTime? = time("$id.action")

    fun lastActionAt(id: String): ZonedDateTime? = lastAction(id)

    fun lastSeen(id: String): ZonedDateTime? = time("$id.seen")

    fun lastSeenAt(id: String): ZonedDateTime? = lastSeen(id)

    /**
     * True once displayed has run at least once; taps or dismissals alone leave it false.
     */
    fun wasShown(id: String): Boolean = count(id) > 0

    fun count(id: String): Int = prefs.getInt("$id.count", 0)

    fun uniqueDays(id: String): Int = days(id).size
}
