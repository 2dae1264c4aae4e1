/*
 * Rebuilds a NoteRoute from a saved bundle: note_id as is, plus type, date and time only when
 * their keys are present, so a missing key stays null instead of reading as 0.
 */
package com.obnelor.reflog.features.note

import android.os.Bundle
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

/**
 * Rebuilds the editor's screen from the args NoteRoute.createArgs wrote into a HistoryBundle.
 */
fun toNoteDetails(bundle: Bundle): NoteRoute {
    val type = bundle.takeIf { it.containsKey("extra_type") }?.getInt("extra_type")?.let { NoteFactory.typeOf(it) }
    val date = bundle.takeIf { it.containsKey("extra_date") }?.getLong("extra_date")?.let { LocalDate.ofEpochDay(it) }
    val time = bundle.takeIf { it.containsKey("extra_time") }?.getInt("extra_time")?.let { LocalTime.ofSecondOfDay(it.toLong()) }
    // When none of the three is present, extras stays null.
    val schedule = if (type != null || date != null || time != null) NoteExtras(type = type, date = date, time = time) else null
    return NoteRoute(noteId = bundle.getString("note_id"), extras = schedule)
}
