/*
 * Maps a deep link to a bookmark screen, or returns null when the link is invalid or uses another
 * host.
 */
package com.obnelor.reflog.bookmark.support

import app.router.Screen
import com.obnelor.reflog.deeplink.core.Deeplink
import com.obnelor.reflog.features.bookmarks.detail.BookmarkDetailPath
import com.obnelor.reflog.features.bookmarks.list.BookmarkListRoute

object DeepLinkRouter {
    fun route(deepLink: Deeplink): Screen<*>? {
        if (!deepLink.isValid()) {
            return null
        }

        if (deepLink.host == "templates") {
            if (deepLink.path == "create") {
                return BookmarkDetailPath()
            }

            if (deepLink.path == "details") {
                val id = deepLink.queryParams["id"]
                if (!id.isNullOrBlank()) {
                    return BookmarkDetailPath(id)
                }
            }

            // Any other path, or details without a usable id, opens the list; for example,
            // templates/details?id= with a blank id lands here.
            return BookmarkListRoute()
        }
        return null
    }
}
