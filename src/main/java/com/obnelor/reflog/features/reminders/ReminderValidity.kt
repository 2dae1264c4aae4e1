/*
 * Pairs a validity flag with a private message that has a default when omitted.
 */
package com.obnelor.reflog.features.reminders

data class ReminderValidity(
    val valid: Boolean,
    private val message: String = ""
)
