package com.obnelor.reflog.features.timeline

/**
 * Today's task counts for the cards above the timeline: tasks completed today, tasks due today,
 * the open tasks without a date (the Unplanned list) and the open tasks dated before today (the
 * overdue list).
 */
data class TimelineSummary(
    val completedToday: Int,
    val dueToday: Int,
    val unplannedTasks: Int,
    val overdueTasks: Int
) {
    fun total(): Int = dueToday + unplannedTasks + overdueTasks

    fun todayRemaining(): Int = maxOf(0, dueToday - completedToday)

    fun overdue(): Int = overdueTasks

    fun unplanned(): Int = unplannedTasks
}
