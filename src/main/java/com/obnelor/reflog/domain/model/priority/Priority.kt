package com.obnelor.reflog.domain.model.priority

import com.obnelor.reflog.priority.Priority

fun priorityFromValue(value: Int): Priority = com.obnelor.reflog.priority.priorityFromValue(value)
