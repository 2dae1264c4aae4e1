/*
 * A function object that passes a tag to BoardCallback.openTag.
 */
package com.obnelor.reflog.features.board

import com.obnelor.reflog.core.db.entity.MiniTag

class OpenTagFunction(val receiver: BoardCallback): ((MiniTag) -> Unit) {
    override fun invoke(p1: MiniTag) {
        receiver.openTag(p1)
    }
}
