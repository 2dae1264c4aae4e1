package com.obnelor.reflog.features.reminders.cancel

/**
 * The reminder cancel helper under the package its note callers import.
 */
typealias ReminderCancelHelper = com.obnelor.reflog.features.reminders.helpers.ReminderCancelHelper
