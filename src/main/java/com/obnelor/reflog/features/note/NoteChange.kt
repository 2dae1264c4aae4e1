/*
 * A sealed change event carrying a note and its source, as created, edited or deleted;
 * notifyUpdated posts analytics params built from the event to the result bus.
 */
package com.obnelor.reflog.features.note

import com.obnelor.reflog.base.AnalyticsParams
import com.obnelor.reflog.base.ResultBus

sealed class NoteChange(val source: NoteSource2, val note: Note) {
    class Created(source: NoteSource2, note: Note) : NoteChange(source, note)
    class Edited(source: NoteSource2, note: Note) : NoteChange(source, note)
    class Deleted(source: NoteSource2, note: Note) : NoteChange(source, note)

    fun notifyUpdated() {
        /**
         * Both posts carry identical params, one under a UI-specific key, so either listener
         * receives the event.
         */
        ResultBus.shared.post("note_updated", AnalyticsParams.create(this))
        ResultBus.shared.post("note_updated_ui", AnalyticsParams.create(this))
    }
}
