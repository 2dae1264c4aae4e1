/*
 * Enumerations for banners: the action a banner's button triggers, whether it is a promotion or an
 * info banner, and the screen category it is loaded for. The file also holds the fixed id lists
 * for each banner type.
 */
package com.obnelor.reflog.banners

enum class BannerAction {
    OPEN_PLAYSTORE,
    OPEN_THEMES,
    SHARE_APP,
    MOVE_UNFINISHED_TASKS,
    OPEN_REMINDERS_LIST,
    OPEN_BOOKMARKS_LIST,
    OPEN_TIMELINE_OPTIONS,
    OPEN_NOTIFICATION_OPTIONS,
    OPEN_CALENDAR_IMPORT,
    NO_ACTION
}

enum class BannerType {
    PROMOTIONS,
    INFO
}

enum class BannerCategory {
    TIMELINE,
    CREATE_NOTE,
    EDIT_NOTE
}

/**
 * The dispatcher resolves each banner action to the screen or intent it opens.
 */
typealias BannerActionResolver = BannerActionDispatcher

fun promotionBannerIds(): List<String> = listOf(
    "move_unfinished_tasks", "rate_app", "themes", "share_app", "reminders_intro",
    "timeline_options", "import_calendar", "bookmarks_intro", "notification_options"
)

fun infoBannerIds(): List<String> = listOf(
    "info_create_note_date", "info_edit_note_date", "info_board_list_swipe", "info_board_list_long_click"
)
