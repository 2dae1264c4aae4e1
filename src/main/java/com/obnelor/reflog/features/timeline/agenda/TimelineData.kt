package com.obnelor.reflog.features.timeline.agenda

import com.obnelor.reflog.features.calendar.sync.CalendarEventInstance
import com.obnelor.reflog.features.task.repeating.RepeatingTask2
import com.obnelor.reflog.features.timeline.TimelineDrafts
import com.obnelor.reflog.features.timeline.TimelineNotes
import com.obnelor.reflog.features.timeline.TimelineReminders
import com.obnelor.reflog.features.timeline.TimelineSummary

/**
 * Everything one timeline load gathers, passed around as a single value; cardCounts may be null.
 */
internal data class TimelineData(val notes: TimelineNotes,
                        val drafts: TimelineDrafts,
                        val reminders: TimelineReminders,
                        val events: List<CalendarEventInstance>,
                        val repeatingTasks: List<RepeatingTask2>,
                        val datesToKeep: List<k.b.a.f>,
                        val cardCounts: TimelineSummary?)
