/*
 * Rebuilds a NoteRoute from the Bundle extras, where each of the type, date and time keys yields a
 * value only when present and an empty note id becomes null, so a missing input always reaches
 * NoteRoute as null.
 */
package com.obnelor.reflog.features.note

import android.os.Bundle
import app.ui.util.emptyAsNull
import com.obnelor.reflog.datetime.nonNegativeOrNull
import com.obnelor.reflog.datetime.nonZeroLongOrNull
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime

internal fun Bundle.toNoteDetails(): NoteRoute {
    // Validate the type and date parameters
    val type = if (containsKey("extra_type")) {
        NoteFactory.typeOf(getInt("extra_type"))
    } else {
        null
    }

    // The stored long counts days since the epoch and becomes a date only if nonZeroLongOrNull
    // returns non-null.
    val dateParam = if (containsKey("extra_date")) {
        getLong("extra_date")
                .nonZeroLongOrNull()
                ?.let { LocalDate.ofEpochDay(it) }
    } else {
        null
    }

    val timeParam = if (containsKey("extra_time")) {
        getInt("extra_time")
                ?.nonNegativeOrNull()
                ?.let { LocalTime.ofSecondOfDay(it.toLong()) }
    } else {
        null
    }

    return NoteRoute(
            noteId = getString("note_id", "").emptyAsNull(),
            extras = NoteExtras(type = type, date = dateParam, time = timeParam)
    )
}
