/*
 * Transient event carrying a note and an optional, possibly null, Checklist2.
 */
package com.obnelor.reflog.features.note

import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.features.checklist.Checklist2

data class ShowShareOption(val note: Note, val checklist: Checklist2?)
    : TransientEvent
