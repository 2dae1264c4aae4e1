package com.obnelor.reflog.features.reminders.scheduling

/**
 * The reminder cancel helper under the package its note callers import.
 */
typealias ReminderCancelHelper = com.obnelor.reflog.features.reminders.helpers.ReminderCancelHelper
