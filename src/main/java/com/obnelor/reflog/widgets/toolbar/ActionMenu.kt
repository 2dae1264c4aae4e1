package com.obnelor.reflog.widgets.toolbar

import app.ui.util.UiText

/**
 * A title plus three AppBarOption slots: left, center and right.
 */
interface ActionMenu {
    val title: UiText

    val option1: AppBarOption?

    val option2: AppBarOption?

    val option3: AppBarOption?
}
