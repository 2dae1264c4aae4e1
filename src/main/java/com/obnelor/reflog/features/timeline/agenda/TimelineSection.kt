package com.obnelor.reflog.features.timeline.agenda

import org.threeten.bp.LocalDate

/**
 * A day being built: its date and the entries collected for it.
 */
internal data class TimelineSection(val date: LocalDate, val entries: MutableList<SectionEntry>)
