/*
 * Transient event carrying an optional date, which may be null.
 */
package com.obnelor.reflog.features.note

import com.obnelor.reflog.base.events.TransientEvent
import org.threeten.bp.LocalDate

data class ShowDatePicker(val date: LocalDate?)
    : TransientEvent
