/*
 * Carries a chosen date, where it came from, and a back-to-today flag.
 */
package com.obnelor.reflog.features.calendar

import org.threeten.bp.LocalDate

data class DateSelection(val date: LocalDate, val source: SelectionSource, val backToToday: Boolean = false)
