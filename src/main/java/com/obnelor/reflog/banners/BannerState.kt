/*
 * Immutable snapshot of banner UI state that BannerController renders.
 */
package com.obnelor.reflog.banners

data class BannerState(
        val initialized: Boolean = false,
        val category: BannerCategory? = null,
        val banner: Banner? = null,
        val fullyExpanded: Boolean = true
)
