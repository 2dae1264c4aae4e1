package com.obnelor.reflog.features.note.grouping

import app.router.Screen
import com.obnelor.reflog.features.note.unplanned.UnfinishedTasksScreen

/**
 * Opens the unfinished (overdue) tasks, grouped by how long ago they were due, where they can be
 * moved to another day.
 */
object MoveUnfinishedTasks {
    fun create(): Screen<*> = UnfinishedTasksScreen()
}

/**
 * The grouped task lists the today cards open.
 */
object NoteGroupingScreens {
    val overdue: MoveUnfinishedTasks = MoveUnfinishedTasks
}
