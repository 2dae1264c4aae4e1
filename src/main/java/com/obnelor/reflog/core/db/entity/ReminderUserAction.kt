package com.obnelor.reflog.core.db.entity

/**
 * One recorded action on a reminder, with an int type code.
 */
data class ReminderUserAction(val id: Int,
                              val reminderId: String,
                              val type: Int,
                              val createdAt: Long)
