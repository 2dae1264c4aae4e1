/*
 * The storage and action side of banners that BannerViewModel calls; every method suspends.
 */
package com.obnelor.reflog.banners

import app.router.Router

interface BannersRepository {
    suspend fun tapped(banner: Banner, router: Router)
    suspend fun markDismissed(id: String)
    suspend fun loadBanner(category: BannerCategory): Banner?
    suspend fun displayed(banner: Banner)
    suspend fun dismissed(banner: Banner)
}
