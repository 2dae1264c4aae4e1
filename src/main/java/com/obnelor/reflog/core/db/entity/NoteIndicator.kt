/*
 * Plain data holder, not a Room table, bundling a note's numeric status fields.
 */
package com.obnelor.reflog.core.db.entity

data class NoteIndicator(
    val id: String,
    val type: Int,
    val status: Int,
    val priority: Int,
    val startDate: Long
)
