/*
 * Decides whether a banner may be shown, using banner history from BannerLogger and usage data
 * from UserPreferences. Promotion banners share a one-minute cooldown after any promotion action,
 * then must pass per-id rules on launch count, earlier display and days since the last rate, theme
 * or share action. Info banners need a sortOrder threshold, no earlier display and more than five
 * minutes since any info banner was last seen. Ids without a rule are never eligible.
 */
package com.obnelor.reflog.banners

import com.obnelor.reflog.datetime.daysBetween
import com.obnelor.reflog.datetime.maxDateTime
import com.obnelor.reflog.datetime.minutesBetween
import com.obnelor.reflog.features.user.preferences.UserPreferences
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

class BannerEligibilityResolver(
        private val logger: BannerLogger,
        private val journeyLogger: UserPreferences
) {

    /**
     * These ids drive the day count in daysSinceLastAction, while promotionIds feed the one-minute
     * cooldown.
     */
    private val actionIds = listOf("rate_app", "themes", "share_app")

    private val promotionIds = promotionBannerIds()

    private val infoIds = infoBannerIds()

    private fun lastActionTime(ids: List<String>): ZonedDateTime? {
        // Only a non-empty list reaches maxDateTime, and when no id has a recorded action the
        // result is null.
        return ids.mapNotNull { logger.lastAction(it) }.takeIf { it.isNotEmpty() }?.let { maxDateTime(it) }
    }

    private fun lastSeenTime(ids: List<String>): ZonedDateTime? {
        return ids.mapNotNull { logger.lastSeen(it) }.takeIf { it.isNotEmpty() }?.let { maxDateTime(it) }
    }

    private fun minutesSinceLastAction(ids: List<String>, defaultMinutes: Int): Int {
        val now = ZonedDateTime.now()
        // With no record the fallback is now minus the default, so the gap reads as the default:
        // minutesSinceLastAction(promotionIds, 20) gives 20 when no promotion action was logged.
        return now.minutesBetween(lastActionTime(ids) ?: now.minusMinutes(defaultMinutes.toLong())).toInt()
    }

    private fun minutesSinceLastSeen(ids: List<String>, defaultMinutes: Int): Int {
        val now = ZonedDateTime.now()
        return now.minutesBetween(lastSeenTime(ids) ?: now.minusMinutes(defaultMinutes.toLong())).toInt()
    }

    /**
     * Default 7 gives 10080 minutes, which is divided by 1440 to give 7.
     */
    private fun daysSinceLastAction(defaultDays: Int): Int = minutesSinceLastAction(actionIds, 60 * 24 * defaultDays) / (60 * 24)

    suspend fun isEligible(banner: Banner): Boolean {
        return when(banner.type) {
            BannerType.PROMOTIONS -> isPromotionEligible(banner)
            BannerType.INFO -> isInfoEligible(banner)
        }
    }

    suspend fun isPromotionEligible(banner: Banner): Boolean {
        val launchCount = journeyLogger.launchCount
        // Integer division truncates: a last action 6 days 23 hours ago is 10079 minutes, which
        // gives 6 days.
        val daysSinceLastAction = daysSinceLastAction(7)
        val now = ZonedDateTime.now().toLocalDate()

        val minutesSinceLastAction = minutesSinceLastAction(promotionIds, 20)

        // move_unfinished_tasks skips the cooldown, and any other banner is refused while the last
        // promotion action is under one whole minute old.
        if (banner.id != "move_unfinished_tasks" && minutesSinceLastAction < 1) {
            return false
        }

        return when (banner.id) {
            "share_app" -> {
                // share_app is the only id with repeat limits, applied through
                // isEligibleForRepeat.
                launchCount > 4 && daysSinceLastAction > 4 && isEligibleForRepeat(banner.id, now, logger)
            }

            "rate_app" -> false

            "notification_options" -> {
                launchCount > 4 && !logger.wasShown(banner.id)
            }

            "themes" -> {
                launchCount >= 2 && !journeyLogger.hasKey("theme settings") && !logger.wasShown(banner.id) && daysSinceLastAction > 4
            }

            "reminders_intro" -> {
                launchCount > 3 && !logger.wasShown(banner.id) && !journeyLogger.isSyncEnabled
            }

            "import_calendar" -> {
                launchCount > 1 && !journeyLogger.getBoolean("calendar_synced") && !logger.wasShown(banner.id)
            }

            "timeline_options" -> {
                launchCount > 1 && !logger.wasShown(banner.id)
            }

            "bookmarks_intro" -> {
                launchCount > 7 && !logger.wasShown(banner.id) && !journeyLogger.isLoggedIn
            }

            "move_unfinished_tasks" -> false

            else -> false
        }
    }

    suspend fun isInfoEligible(banner: Banner): Boolean {
        val sortOrder = journeyLogger.sortOrder

        // The default of 30 exceeds the 5-minute threshold below, so a user with no seen info
        // banner passes that check.
        val minutesSinceLastSeen = minutesSinceLastSeen(infoIds, 30)

        return when(banner.id) {
            "info_create_note_date" -> sortOrder > 10 && !logger.wasShown(banner.id) && minutesSinceLastSeen > 5
            "info_edit_note_date" -> sortOrder > 20 && !logger.wasShown(banner.id) && minutesSinceLastSeen > 5
            "info_board_list_swipe" -> sortOrder > 30 && !logger.wasShown(banner.id) && minutesSinceLastSeen > 5
            "info_board_list_long_click" -> sortOrder > 30 && !logger.wasShown(banner.id) && minutesSinceLastSeen > 5
            else -> false
        }
    }

    private fun isEligibleForRepeat(id: String, today: LocalDate, logger: BannerLogger): Boolean {
        // Refused after more than three recorded counts or records on more than one distinct day,
        // whatever the dates.
        if (logger.count(id) > 3 || logger.uniqueDays(id) > 1) {
            return false
        }

        val lastActionDay = logger.lastActionAt(id)?.toLocalDate()
        val lastSeenDay = logger.lastSeenAt(id)?.toLocalDate()

        // A null date means never seen or acted on and counts as not recent; otherwise seen needs
        // a gap over 20 days and acted needs over 12.
        val recentlySeen = lastSeenDay != null && today.daysBetween(lastSeenDay) <= 20
        val recentlyActedOn = lastActionDay != null && today.daysBetween(lastActionDay) <= 12
        return !recentlySeen && !recentlyActedOn
    }
}
