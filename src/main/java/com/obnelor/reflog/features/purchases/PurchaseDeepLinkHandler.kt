package com.obnelor.reflog.features.purchases

import app.router.Screen
import com.obnelor.reflog.deeplink.core.Deeplink
import com.obnelor.reflog.features.purchases.showcase.ShowcaseScreen

/**
 * Host "add_ons": path "showcase" opens the showcase; otherwise the purchases screen, for the
 * add-ons named in the path or the "skus" query (comma separated keys such as "themes").
 */
object PurchaseDeepLinkHandler {
    fun resolve(link: Deeplink): Screen<*>? {
        if (!link.isValid() || link.host != "add_ons") {
            return null
        }
        if (link.path == "showcase") {
            return ShowcaseScreen()
        }
        val keys = (link.queryParams["skus"] ?: link.path ?: "")
            .split(",").map { it.trim() }.filter { it.isNotEmpty() }
        val addOns = AddOn.values().filter { it.key in keys }
        return PurchasesListPath(addOns.ifEmpty { null })
    }
}
