/*
 * Immutable description of one banner; only id and title are required, and the defaults describe
 * an empty-text, no-action promotion banner.
 */
package com.obnelor.reflog.banners

import app.ui.util.UiText
import app.ui.util.literalText

data class Banner(
    val id: String,
    val title: UiText,
    val content: UiText = literalText(""),
    val cta: UiText = literalText(""),
    val action: BannerAction = BannerAction.NO_ACTION,
    val type: BannerType = BannerType.PROMOTIONS
)
