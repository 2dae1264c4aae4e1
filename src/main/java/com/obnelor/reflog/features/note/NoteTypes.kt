package com.obnelor.reflog.features.note

/**
 * LOG is a plain note (note_type 0), TASK a task (note_type 1).
 */
enum class NoteType { LOG, TASK }

/**
 * Task status: PENDING is task_status 0, DONE is 1.
 */
enum class NoteStatus { PENDING, DONE }

/**
 * Where a note came from (auto_generated column, by ordinal).
 */
enum class NoteSource { USER, REMINDER, REPEATING_TASK, ONBOARDING }

/**
 * Which screen a note change came from.
 */
enum class NoteSource2 { NOTE_DETAILS, OTHER }

typealias ChangeSource = NoteSource2
typealias NoteChangeSource = NoteSource2

/**
 * The editor creates a new note or edits a stored one.
 */
enum class NoteMode { CREATE, EDIT }

typealias Note2 = Note

/**
 * The list a note is on and its position there.
 */
@com.squareup.moshi.JsonClass(generateAdapter = true)
data class NoteBoardList(val boardListId: String, val position: Float)

internal fun typeFromInt(value: Int): NoteType = NoteFactory.typeOf(value)

internal fun typeToInt(type: NoteType): Int = NoteFactory.typeCode(type)

typealias ChecklistMetadata = com.obnelor.reflog.core.db.entity.ChecklistMetadata
