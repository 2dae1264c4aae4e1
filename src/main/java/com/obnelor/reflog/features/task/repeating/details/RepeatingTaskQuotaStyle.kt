package com.obnelor.reflog.features.task.repeating.details

/**
 * Marks the quota guard shown when a repeating task is created: the guard's look for repeating
 * tasks.
 */
object RepeatingTaskQuotaStyle
