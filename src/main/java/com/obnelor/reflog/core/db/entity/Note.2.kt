package com.obnelor.reflog.core.db.entity

/**
 * These are values of the note_type field. The TASK_STATUS constants below are values of
 * task_status.
 */
const val NOTE_TYPE_NOTE = 0
const val NOTE_TYPE_TASK = 1

const val TASK_STATUS_PENDING = 0
const val TASK_STATUS_DONE = 1
