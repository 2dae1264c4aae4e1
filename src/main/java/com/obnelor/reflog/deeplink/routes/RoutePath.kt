package com.obnelor.reflog.deeplink.routes

/**
 * The keys under which screens store their arguments in a HistoryBundle, and under which
 * routes finds the factory that rebuilds them.
 */
enum class RoutePath(val path: String) {
    NOTE_PATH("note"),
    REMINDER_PATH("reminder_details"),
    UNPLANNED_TASKS_PATH("unplanned_tasks"),
    UNPLANNED_NOTES_PATH("unplanned_notes")
}
