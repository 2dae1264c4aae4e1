package com.obnelor.reflog.features.reminders

/**
 * How a reminder or repeating task repeats. value is the stored mode string (read back by
 * parseMode), key the same string for analytics and parcels.
 */
enum class RepeatMode(val value: String) {
    DAILY("daily"),
    WEEKLY("weekly"),
    MONTHLY("monthly"),
    YEARLY("yearly"),
    INVALID("invalid");

    val key: String
        get() = value
}

/**
 * The repeat type of a reminder is its repeat mode.
 */
typealias RepeatType = RepeatMode
