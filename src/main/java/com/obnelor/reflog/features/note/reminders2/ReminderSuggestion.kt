/*
 * One tappable suggestion: its label text, an optional icon resource and its tap action.
 */
package com.obnelor.reflog.features.note.reminders2

class ReminderSuggestion(
    val text: String,
    val iconRes: Int? = null,
    val callback: () -> Unit
)
