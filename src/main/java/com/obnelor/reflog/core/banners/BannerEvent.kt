package com.obnelor.reflog.core.banners

import com.obnelor.reflog.banners.Banner
import com.obnelor.reflog.base.events.TransientEvent

/**
 * Asks a screen to show an info banner.
 */
data class BannerEvent(val banner: Banner) : TransientEvent
