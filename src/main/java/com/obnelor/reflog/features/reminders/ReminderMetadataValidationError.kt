package com.obnelor.reflog.features.reminders

import app.ui.util.k

/**
 * Equality compares both type and message.
 */
data class ReminderMetadataValidationError(
    val type: String,
    val message: k
)
