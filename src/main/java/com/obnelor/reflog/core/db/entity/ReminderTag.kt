package com.obnelor.reflog.core.db.entity

/**
 * Associates one tag with one reminder through their string ids.
 */
data class ReminderTag(val tagId: String,
                  val reminderId: String)
