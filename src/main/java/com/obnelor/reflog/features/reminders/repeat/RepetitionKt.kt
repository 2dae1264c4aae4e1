package com.obnelor.reflog.features.reminders.repeat

import com.obnelor.reflog.features.reminders.autoFixMode

/**
 * Only the mode changes, via autoFixMode against the metadata; every other field is copied as
 * is.
 */
fun RepetitionState.autoFix(): RepetitionState {
        val metadata = this.metadata

        var mode = this.mode
        mode = metadata.autoFixMode(mode)

        return this.copy(
                mode = mode
        )
    }
