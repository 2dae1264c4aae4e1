/*
 * Transient event carrying an optional time, which may be null.
 */
package com.obnelor.reflog.features.note

import com.obnelor.reflog.base.events.TransientEvent
import org.threeten.bp.LocalTime

data class ShowTimePicker(val time: LocalTime?)
    : TransientEvent
