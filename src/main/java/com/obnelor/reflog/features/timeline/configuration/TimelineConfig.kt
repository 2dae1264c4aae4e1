/*
 * Display and ordering options for the timeline, saved either for a widget or as the app default
 * and edited on the configuration screen.
 */
package com.obnelor.reflog.features.timeline.configuration

/**
 * Most fields are on/off switches, but showRepeatingTasks, showReminders and showEvents are Ints
 * rather than Booleans and are stored as numbers.
 */
data class TimelineConfig(
        val showCompletedTasks: Boolean,
        val showTags: Boolean,
        val showTimestamp: Boolean,
        val showCalendarEventColor: Boolean,
        val dateOrderDesc: Boolean,
        val itemOrder: TimelineSortOrder,
        val showDescription: Boolean,
        val showNotes: Boolean,
        val showChecklists: Boolean,
        val showCompletedChecklists: Boolean,
        val showDrafts: Boolean,
        val showCompletedDrafts: Boolean,
        val showEmptyDates: Boolean,

        val showRepeatingTasks: Int,
        val showReminders: Int,
        val showEvents: Int,

        val showCards: Boolean
) {
    companion object {
        /**
         * The default shows everything, orders dates descending and items by ascending timestamp,
         * and sets the three Int fields to 30. TimelineConfigState starts from this config until
         * Initialize loads the saved one.
         */
        fun createDefault(): TimelineConfig {
            return TimelineConfig(
                    showCompletedTasks = true,
                    showTags = true,
                    showTimestamp = true,
                    showCalendarEventColor = true,
                    dateOrderDesc = true,
                    itemOrder = TimelineSortOrder.TIMESTAMP_ASC,
                    showDescription = true,
                    showNotes = true,
                    showChecklists = true,
                    showCompletedChecklists = true,
                    showDrafts = true,
                    showCompletedDrafts = true,
                    showEmptyDates = true,
                    showRepeatingTasks = 30,
                    showReminders = 30,
                    showEvents = 30,
                    showCards = true
            )
        }
    }
}
