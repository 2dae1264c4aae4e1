/*
 * Pairs a validation error type with a text to show the user.
 */
package com.obnelor.reflog.features.reminders

import app.ui.util.UiText

data class ReminderMetadataValidationError(
    val type: String,
    val message: UiText
)
