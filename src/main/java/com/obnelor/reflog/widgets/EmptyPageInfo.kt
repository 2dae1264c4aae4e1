package com.obnelor.reflog.widgets

import androidx.annotation.DrawableRes
import app.ui.util.UiText

/**
 * What an EmptyPageView shows: a title, a content text, an image (0 or null: none) and a call to
 * action (null: none). Callers name the content, image and call to action by several names
 * (subtitle, subheading, message, info; icon, drawable, illustration, iconId; ctaText, ctaTitle);
 * each is the same value.
 */
class EmptyPageInfo @JvmOverloads constructor(
    title: UiText? = null,
    content: UiText? = null,
    @DrawableRes image: Int? = null,
    cta: UiText? = null,
    subtitle: UiText? = null,
    subheading: UiText? = null,
    message: UiText? = null,
    info: UiText? = null,
    @DrawableRes icon: Int? = null,
    @DrawableRes drawable: Int? = null,
    @DrawableRes illustration: Int? = null,
    @DrawableRes iconId: Int? = null,
    ctaText: UiText? = null,
    ctaTitle: UiText? = null,
) {
    val title: UiText? = title
    val content: UiText? = content ?: subtitle ?: subheading ?: message ?: info
    val image: Int? = image ?: icon ?: drawable ?: illustration ?: iconId
    val cta: UiText? = cta ?: ctaText ?: ctaTitle

    override fun equals(other: Any?): Boolean =
        other is EmptyPageInfo && other.title == title && other.content == content && other.image == image && other.cta == cta

    override fun hashCode(): Int = listOf(title, content, image, cta).hashCode()

    companion object {
        /** Only an image, no texts. */
        @JvmStatic
        fun forIllustration(@DrawableRes image: Int): EmptyPageInfo = EmptyPageInfo(image = image)
    }

    object EmptyStateFactory {
        @JvmStatic
        fun fromImage(@DrawableRes image: Int): EmptyPageInfo = forIllustration(image)
    }
}
