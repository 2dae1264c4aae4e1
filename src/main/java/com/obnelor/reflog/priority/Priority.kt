package com.obnelor.reflog.priority

import android.content.Context
import android.widget.TextView
import androidx.annotation.StringRes
import com.xiayihui.tools.R

/**
 * A note's priority: value is what is stored and synced (0 none to 4 urgent), tag its name.
 */
enum class Priority(val value: Int, @StringRes val tag: Int) {
    UNPRIORITZED(0, R.string.priority_none),
    LOW(1, R.string.priority_low),
    MEDIUM(2, R.string.priority_medium),
    HIGH(3, R.string.priority_high),
    URGENT(4, R.string.priority_urgent)
}

/**
 * The helpers of PriorityUtils.kt under the names the list screens call.
 */
object PriorityUtils {

    fun priorityFromValue(value: Int): Priority = com.obnelor.reflog.priority.priorityFromValue(value)

    /** The name of the priority; empty for none. */
    fun label(priority: Priority, context: Context): String = priority.toPhrase(context)

    fun priorityLabel(priority: Priority, context: Context): String = priority.toPhrase(context)

    fun colorFor(priority: Priority, context: Context): String = priority.toPhrase(context)

    /** One dot per level. */
    fun labelShort(priority: Priority): String = priority.toText()

    fun isWarning(priority: Priority): Boolean = priority.shouldWarn()
}

/**
 * Shows the priority's name, and hides the view for none.
 */
fun bindPriority(view: TextView, priority: Priority) {
    view.showItemPriority(priority)
}
