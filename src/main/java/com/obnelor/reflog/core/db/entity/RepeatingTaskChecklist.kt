package com.obnelor.reflog.core.db.entity

/**
 * Links a checklist id to a task id; it has no JSON mapping.
 */
data class RepeatingTaskChecklist(val checklistId: String, val taskId: String)
