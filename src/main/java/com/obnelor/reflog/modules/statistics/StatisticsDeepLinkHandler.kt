package com.obnelor.reflog.modules.statistics

import app.router.Screen
import com.obnelor.reflog.deeplink.core.Deeplink
import com.obnelor.reflog.features.stats.details.StatsDetailsPageKey

object StatisticsDeepLinkHandler {

    /**
     * The statistics page for a valid "statistics" link; null otherwise.
     */
    fun resolve(link: Deeplink): Screen<*>? {
        if (!link.isValid() || link.host != "statistics") {
            return null
        }
        return StatsDetailsPageKey()
    }
}
