/*
 * Supplies the banner for each screen category and records what the user does with it. loadBanner
 * maps a category to a fixed, ordered list of banners and returns the first one the eligibility
 * resolver accepts, so list order sets priority. displayed, tapped and dismissed report the banner
 * id to both Analytics and the logger, and tapped then passes the banner's action and the router
 * to the action resolver.
 */
package com.obnelor.reflog.banners

import app.router.Router
import app.ui.util.resourceText
import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.AnalyticsEvent
import com.obnelor.reflog.datetime.withDelay
import com.xiayihui.tools.R

/**
 * The three collaborators are injected and the repository keeps no state of its own, so each call
 * works only on its arguments and on lists built fresh inside it.
 */
class AppBannersRepository(
    private val logger: BannerLogger,
    private val eligibility: BannerEligibilityResolver,
    private val actionResolver: BannerActionResolver
) : BannersRepository {

    /**
     * Tracking and logging come first, so the tap is recorded before the banner's action is
     * dispatched through the router.
     */
    override suspend fun tapped(banner: Banner, router: Router) {
        Analytics.track(AnalyticsEvent.bannerTapped(banner.id))
        logger.tapped(banner.id)
        // the action runs after a short delay
        withDelay(120) {
            actionResolver.dispatch(banner.action, router)
        }
    }

    /**
     * Only the logger hears about this, and it takes a bare id, so callers need no Banner object;
     * unlike dismissed, no analytics event is sent.
     */
    override suspend fun markDismissed(id: String) {
        logger.markDismissed(id)
    }

    override suspend fun loadBanner(category: BannerCategory): Banner? {
        // As the returned expression, this when must stay exhaustive, so every new BannerCategory
        // needs a branch here. The two note screens each have a single info banner, so they get
        // that banner or null.
        return when (category) {
            BannerCategory.TIMELINE -> {
                pickBanner(createPromotionBanners())
            }
            BannerCategory.CREATE_NOTE -> {
                pickBanner(createInfoCreateNoteBanners())
            }
            BannerCategory.EDIT_NOTE -> {
                pickBanner(createInfoEditNoteBanners())
            }
        }
    }

    override suspend fun displayed(banner: Banner) {
        logger.displayed(banner.id)
        Analytics.track(AnalyticsEvent.bannerDisplayed(banner.id))
    }

    override suspend fun dismissed(banner: Banner) {
        Analytics.track(AnalyticsEvent.bannerDismissed(banner.id))
        logger.dismissed(banner.id)
    }

    /**
     * Scans in order and stops at the first banner the resolver accepts, so banners after it are
     * never checked. Example: if move_unfinished_tasks is ineligible and rate_app is eligible,
     * rate_app is returned and themes onward are skipped. An empty list or no eligible banner
     * gives null.
     */
    private suspend fun pickBanner(banners: List<Banner>): Banner? {
        for (b in banners) {
            if (eligibility.isEligible(b)) {
                return b
            }
        }

        return null
    }

    /**
     * Info banners set only id, title and type, so content and cta stay empty and the action stays
     * NO_ACTION from the Banner defaults.
     */
    private fun createInfoCreateNoteBanners(): List<Banner> {
        return listOf(
            Banner(
                id = "info_create_note_date",
                title = resourceText(R.string.info_banner_create_note_timestamp),
                type = BannerType.INFO
            )
        )
    }

    private fun createInfoEditNoteBanners(): List<Banner> {
        return listOf(
            Banner(
                id = "info_edit_note_date",
                title = resourceText(R.string.info_banner_edit_note_timestamp),
                type = BannerType.INFO
            )
        )
    }

    /**
     * These take the default PROMOTIONS type, and their order is the priority pickBanner follows.
     * Each id is the key sent to the logger and analytics, so renaming one changes what they
     * record.
     */
    private fun createPromotionBanners(): List<Banner> {
        return listOf(
            Banner(
                id = "move_unfinished_tasks",
                title = resourceText(R.string.banner_move_unfinished_tasks_today_title),
                content = resourceText(R.string.banner_move_unfinished_tasks_today_content),
                cta = resourceText(R.string.banner_move_unfinished_tasks_today_cta),
                action = BannerAction.MOVE_UNFINISHED_TASKS
            ),
            Banner(
                id = "rate_app",
                title = resourceText(R.string.banner_rate_app_title),
                content = resourceText(R.string.banner_rate_app_content),
                cta = resourceText(R.string.banner_rate_app_cta),
                action = BannerAction.OPEN_PLAYSTORE
            ),
            Banner(
                id = "themes",
                title = resourceText(R.string.generic_themes_title),
                content = resourceText(R.string.banner_themes_content),
                cta = resourceText(R.string.banner_themes_cta),
                action = BannerAction.OPEN_THEMES
            ),
            Banner(
                id = "share_app",
                title = resourceText(R.string.banner_share_app_title),
                content = resourceText(R.string.banner_share_app_content),
                cta = resourceText(R.string.banner_share_app_cta),
                action = BannerAction.SHARE_APP
            ),
            Banner(
                id = "reminders_intro",
                title = resourceText(R.string.banner_reminders_intro_title),
                content = resourceText(R.string.banner_reminders_intro_content),
                cta = resourceText(R.string.banner_reminders_intro_cta),
                action = BannerAction.OPEN_REMINDERS_LIST
            ),
            Banner(
                id = "timeline_options",
                title = resourceText(R.string.banner_timeline_options_title),
                content = resourceText(R.string.banner_timeline_options_content),
                cta = resourceText(R.string.banner_timeline_options_cta),
                action = BannerAction.OPEN_TIMELINE_OPTIONS
            ),
            Banner(
                id = "import_calendar",
                title = resourceText(R.string.calendar_sync_screen_name),
                content = resourceText(R.string.calendar_import_info_title),
                cta = resourceText(R.string.onboard_get_started_cta),
                action = BannerAction.OPEN_CALENDAR_IMPORT
            ),
            Banner(
                id = "bookmarks_intro",
                title = resourceText(R.string.settings_item_bookmarks_title),
                content = resourceText(R.string.banner_bookmarks_intro_content),
                cta = resourceText(R.string.banner_bookmarks_intro_cta),
                action = BannerAction.OPEN_BOOKMARKS_LIST
            ),
            Banner(
                id = "notification_options",
                title = resourceText(R.string.banner_notification_options_title),
                content = resourceText(R.string.banner_notification_options_content),
                cta = resourceText(R.string.banner_notification_options_cta),
                action = BannerAction.OPEN_NOTIFICATION_OPTIONS
            )
        )
    }
}
