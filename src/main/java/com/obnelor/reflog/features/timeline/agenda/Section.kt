/*
 * Holds one agenda day: its date and the entries listed under it.
 */
package com.obnelor.reflog.features.timeline.agenda

import org.threeten.bp.LocalDate

data class Section(val date: LocalDate, val entries: List<SectionEntry>)
