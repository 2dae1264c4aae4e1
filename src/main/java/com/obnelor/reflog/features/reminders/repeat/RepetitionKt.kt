package com.obnelor.reflog.features.reminders.repeat

import com.obnelor.reflog.features.reminders.normalizeMode

/**
 * Only the mode changes, via normalizeMode against the metadata; every other field is copied as
 * is.
 */
fun RepetitionState.autoFix(): RepetitionState {
        val metadata = this.metadata

        var mode = this.mode
        mode = normalizeMode(metadata, mode)

        return this.copy(
                mode = mode
        )
    }
