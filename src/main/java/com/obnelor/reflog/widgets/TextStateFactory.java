/*
 * Builds an EmptyPageInfo whose two text fields are both empty literal text.
 */
package com.obnelor.reflog.widgets;

import app.ui.util.TextUtilsKt;

public final class TextStateFactory {
    public static final EmptyPageInfo create() {
        return new EmptyPageInfo(TextUtilsKt.literalText(""), TextUtilsKt.literalText(""));
    }
}
