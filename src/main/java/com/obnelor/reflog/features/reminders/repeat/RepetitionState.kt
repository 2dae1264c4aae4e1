package com.obnelor.reflog.features.reminders.repeat

import com.obnelor.reflog.features.reminders.RepeatMode
import com.obnelor.reflog.features.reminders.ReminderMetadata
import k.b.a.f_2
import k.b.a.t

/**
 * The start time is required, but the end time may be null.
 */
data class RepetitionState(
        val mode: RepeatMode,
        val metadata: ReminderMetadata,
        val startTime: f_2,
        val endTime: t?)
