/*
 * Transient event that carries a single Note in its old property.
 */
package com.obnelor.reflog.features.note

import com.obnelor.reflog.base.events.TransientEvent

data class NewNoteCreated(val old: Note) : TransientEvent
