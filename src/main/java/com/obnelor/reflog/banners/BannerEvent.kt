/*
 * The events BannerViewModel.onEvent handles: loading a category's banner, a tap, a dismissal, a
 * display, and an app bar expansion change.
 */
package com.obnelor.reflog.banners

import app.router.Router

sealed class BannerEvent {
    data class Load(val category: BannerCategory) : BannerEvent()
    /**
     * When router is null, the view model hides the banner but does not record the tap.
     */
    data class Cta(val banner: Banner, val router: Router?) : BannerEvent()
    data class Dismiss(val banner: Banner) : BannerEvent()
    data class Shown(val banner: Banner) : BannerEvent()
    data class AppBarOffset(val fullyExpanded: Boolean) : BannerEvent()
}
