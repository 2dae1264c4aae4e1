package com.obnelor.reflog.core.networking.sync2

import com.obnelor.reflog.core.networking.model.BookmarkGetResponse

/**
 * Templates (bookmarks): pulls the templates changed on the server and counts them.
 */
class TemplateSync private constructor() : ItemSync<BookmarkGetResponse>("templates", BookmarkGetResponse::class.java) {

    override fun save(response: BookmarkGetResponse): GetResult {
        val syncedAt = response.bookmarks.mapNotNull { it.bookmark.syncedAt }
        return GetResult(response.bookmarks.size, syncedAt.maxOrNull(), syncedAt.minOrNull(), null)
    }

    companion object {
        val instance: TemplateSync by lazy { TemplateSync() }
    }
}
