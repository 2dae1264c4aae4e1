/*
 * Transient event that carries the note it refers to.
 */
package com.obnelor.reflog.features.note

import com.obnelor.reflog.base.events.TransientEvent

data class NoteDeleted(val note: Note) : TransientEvent
