/*
 * Immutable toolbar state: a title, a subtitle, an optional title icon and up to three options,
 * each defaulting to empty text or null. Data-class equality lets the toolbar skip content that
 * has not changed.
 */
package com.obnelor.reflog.widgets.toolbar

import app.ui.util.UiText
import app.ui.util.literalText

data class AppToolBarContent(override val title: UiText = literalText(""),
                             val subtitle: UiText = literalText(""),
                             val titleIcon: Int? = null,
                             override val option1: AppBarOption? = null,
                             override val option2: AppBarOption? = null,
                             override val option3: AppBarOption? = null): ActionMenu {

    constructor(menuTitle: UiText, option1: AppBarOption?) : this(title = menuTitle, option1 = option1)
}
