/*
 * Runnable that, when run, sends the edit text's trimmed text to that view's onChanged callback.
 */
package com.obnelor.reflog.widgets;

import app.ui.util.ViewExtensionsKt;

final class TextChangedRunnable implements Runnable {
    final DebouncedEditText editText;

    @Override
    public final void run() {
        this.editText.getOnChanged().invoke(ViewExtensionsKt.getTrimmedText(this.editText));
    }

    TextChangedRunnable(DebouncedEditText editText) {
        this.editText = editText;
    }
}
