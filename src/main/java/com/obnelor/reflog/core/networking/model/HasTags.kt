package com.obnelor.reflog.core.networking.model

import com.obnelor.reflog.core.db.entity.Tag

/** A server reply that carries the tags its items refer to. */
interface HasTags {
    val tags: List<Tag>?
}
