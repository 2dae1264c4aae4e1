package com.obnelor.reflog.core.networking.sync2

import com.obnelor.reflog.core.networking.model.TagUpdateResponse

/**
 * Tags: pulls the tags changed on the server (GET /sync/tags answers {"tags": [...]}) and counts
 * them.
 */
class TagSync private constructor() : ItemSync<TagUpdateResponse>("tags", TagUpdateResponse::class.java) {

    override fun save(response: TagUpdateResponse): GetResult {
        val syncedAt = response.tags.mapNotNull { it.syncedAt }
        return GetResult(response.tags.size, syncedAt.maxOrNull(), syncedAt.minOrNull(), null)
    }

    companion object {
        val instance: TagSync by lazy { TagSync() }
    }
}
