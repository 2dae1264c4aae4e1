/*
 * Maps route path strings to functions that build a Screen from a Bundle, so a caller holding a
 * route key and its arguments can look up the builder and create the matching destination; an
 * unknown key finds no entry.
 */
package com.obnelor.reflog.deeplink.routes

import android.os.Bundle
import app.router.Screen
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.features.note.toNoteDetails
import com.obnelor.reflog.features.note.unplanned.toNotesPath
import com.obnelor.reflog.features.note.unplanned.toUnplannedTasksPath
import com.obnelor.reflog.features.reminders.details.toReminderDetailsPath

val routes: Map<String, (Bundle) -> Screen<out BaseFragment>> = mapOf(
    RoutePath.NOTE_PATH.path to ::toNoteDetails,
    RoutePath.REMINDER_PATH.path to ::toReminderDetailsPath,
    RoutePath.UNPLANNED_TASKS_PATH.path to ::toUnplannedTasksPath,
    RoutePath.UNPLANNED_NOTES_PATH.path to ::toNotesPath
)
