package com.obnelor.reflog.widgets.toolbar;

import app.ui.util.UiText;

/**
 * A title plus three AppBarOption slots: left, center and right.
 */
public interface ActionMenu {
    UiText getTitle();

    AppBarOption getLeftAction();

    AppBarOption getCenterAction();

    AppBarOption getRightAction();
}
