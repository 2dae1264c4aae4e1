package com.obnelor.reflog.features.reminders

/**
 * What a single reminder belongs to; value is the stored type (toParentType reads it back).
 */
enum class ParentType(val value: Int) {
    INVALID(0),
    TASK(1)
}
