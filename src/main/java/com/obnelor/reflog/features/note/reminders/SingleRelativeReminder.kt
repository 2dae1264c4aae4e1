/*
 * An editable reminder with a temporary id, an optional relative pattern and an absolute time.
 */
package com.obnelor.reflog.features.note.reminders

import org.threeten.bp.ZonedDateTime

data class SingleRelativeReminder(
        val tempId: String,
        val pattern: String? = null,
        val absTimestamp: ZonedDateTime
)
