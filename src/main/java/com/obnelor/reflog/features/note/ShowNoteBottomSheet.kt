/*
 * Transient event carrying a NoteState to show in a bottom sheet.
 */
package com.obnelor.reflog.features.note

import com.obnelor.reflog.base.events.TransientEvent

data class ShowNoteBottomSheet(val state: NoteState) : TransientEvent
