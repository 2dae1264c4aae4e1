/*
 * Turns a valid deep link with host tags into a tag screen. Path create opens tag creation, and
 * details with a non-blank id opens that tag. Any other path, including details without an id,
 * gives the tag list. Invalid links or other hosts give null.
 */
package com.obnelor.reflog.features.tags

import app.router.Screen
import com.obnelor.reflog.deeplink.core.Deeplink
import com.obnelor.reflog.features.tags.detail.CreateTagPath
import com.obnelor.reflog.features.tags.detail.TagDetailPath
import com.obnelor.reflog.features.tags.select.TagListScreen

object TagDeepLinkHandler {

    fun resolve(link: Deeplink): Screen<*>? {
        if (!link.isValid()) {
            return null
        }

        if (link.host != "tags") {
            return null
        }

        if (link.path == "create") {
            return CreateTagPath()
        }

        if (link.path == "details") {
            val id = link.queryParams["id"]
            if (!id.isNullOrBlank()) {
                return TagDetailPath(id)
            }
        }

        return TagListScreen()
    }
}
