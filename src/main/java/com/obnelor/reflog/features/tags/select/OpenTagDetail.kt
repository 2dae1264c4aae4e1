/*
 * One-shot event that makes the tag list open this tag's detail screen.
 */
package com.obnelor.reflog.features.tags.select

import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.core.db.entity.MiniTag

data class OpenTagDetail(
        val tag: MiniTag
): TransientEvent
