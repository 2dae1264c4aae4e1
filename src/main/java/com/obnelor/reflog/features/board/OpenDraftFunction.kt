/*
 * A function object that passes a note to BoardCallback.openDraft.
 */
package com.obnelor.reflog.features.board

import com.obnelor.reflog.features.note.Note

class OpenDraftFunction(val receiver: BoardCallback): (Note) -> Unit {
    override fun invoke(p1: Note) {
        receiver.openDraft(p1)
    }
}
