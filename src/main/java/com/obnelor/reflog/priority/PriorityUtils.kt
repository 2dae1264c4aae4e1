/*
 * Converts priorities to and from int values and into display text and visibility.
 */
package com.obnelor.reflog.priority

import android.content.Context
import android.widget.TextView
import app.ui.util.show

/**
 * True for HIGH and any priority with a larger value.
 */
fun Priority.shouldWarn() = value >= Priority.HIGH.value

fun TextView.showItemPriority(priority: Priority) {
    text = priority.toPhrase(context)
    // The view is hidden for UNPRIORITZED.
    show(priority != Priority.UNPRIORITZED)
}

fun priorityFromValue(value: Int): Priority {
    return when(value) {
        1 -> Priority.LOW
        2 -> Priority.MEDIUM
        3 -> Priority.HIGH
        4 -> Priority.URGENT
        else -> Priority.UNPRIORITZED
    }
}

fun Priority.toOption(context: Context): String {
    // For value 2 this gives "⬤ ⬤" followed by four spaces and the tag text. The trim removes the
    // leading spaces when there are no dots.
    return "${toText()}    ${context.getString(tag)}".trim()
}

fun Priority.toPhrase(context: Context): String {
    return if (value == 0) {
        ""
    } else {
        context.getString(tag)
    }
}

// One dot per priority level.
fun Priority.toText(): String {
    // Trim drops the trailing space, so value 3 gives "⬤ ⬤ ⬤" and value 0 gives an empty string.
    return "⬤ ".repeat(value).trim()
}
