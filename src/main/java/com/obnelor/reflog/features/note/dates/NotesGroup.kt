/*
 * Holds a titled list of notes, tagged with the DueRange and group value behind it.
 */
package com.obnelor.reflog.features.note.dates

import com.obnelor.reflog.features.note.Note2

data class NotesGroup<T>(
    private val groupBy: DueRange,
    private val group: T?,
    val groupTitle: String,
    val items: List<Note2>
)
