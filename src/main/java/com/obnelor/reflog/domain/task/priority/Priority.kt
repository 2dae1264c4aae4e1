package com.obnelor.reflog.domain.task.priority

import android.widget.TextView
import com.obnelor.reflog.priority.Priority
import com.obnelor.reflog.priority.shouldWarn

fun bindPriority(view: TextView, priority: Priority) = com.obnelor.reflog.priority.bindPriority(view, priority)

fun needsWarning(priority: Priority): Boolean = priority.shouldWarn()
