/*
 * A function object that passes a note to BoardCallback.toggleStatus.
 */
package com.obnelor.reflog.features.board

import com.obnelor.reflog.features.note.Note

class ToggleStatusFunction(val receiver: BoardCallback): (Note) -> Unit {
    override fun invoke(p1: Note) {
        receiver.toggleStatus(p1)
    }
}
