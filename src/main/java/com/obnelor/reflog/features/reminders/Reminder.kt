package com.obnelor.reflog.features.reminders

/**
 * A user reminder; Reminder2 is the same model.
 */
typealias Reminder = Reminder2
