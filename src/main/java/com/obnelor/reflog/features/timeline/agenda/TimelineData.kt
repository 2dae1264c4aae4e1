package com.obnelor.reflog.features.timeline.agenda

import com.obnelor.reflog.features.calendar.sync.CalendarEventInstance
import com.obnelor.reflog.features.task.repeating.RepeatingTask2
import com.obnelor.reflog.features.timeline.TimelineBoards
import com.obnelor.reflog.features.timeline.TimelineNotes
import com.obnelor.reflog.features.timeline.TimelineReminders
import com.obnelor.reflog.features.timeline.TimelineSummary

/**
 * Everything one timeline load gathers, passed around as a single value; summary may be null.
 */
internal data class TimelineData(val notes: TimelineNotes,
                        val boards: TimelineBoards,
                        val reminders: TimelineReminders,
                        val events: List<CalendarEventInstance>,
                        val repeatingTasks: List<RepeatingTask2>,
                        val datesToKeep: List<org.threeten.bp.LocalDate>,
                        val summary: TimelineSummary?)
