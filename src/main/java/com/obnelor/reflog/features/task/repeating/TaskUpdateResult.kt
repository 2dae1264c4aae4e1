/*
 * Reports whether a task update succeeded, with a count defaulting to 0.
 */
package com.obnelor.reflog.features.task.repeating

data class TaskUpdateResult (
	val success: Boolean,
	val count: Int = 0
)
