package com.obnelor.reflog.features.timeline

/**
 * Today's task counts for the cards above the timeline: tasks completed today, tasks due today,
 * all open tasks and the tasks without a date.
 */
data class TimelineSummary(
    val completedToday: Int,
    val dueToday: Int,
    val totalTasks: Int,
    val unplannedTasks: Int
) {
    fun total(): Int = totalTasks

    fun todayRemaining(): Int = maxOf(0, dueToday - completedToday)

    fun overdue(): Int = maxOf(0, totalTasks - dueToday - unplannedTasks)

    fun unplanned(): Int = unplannedTasks
}
