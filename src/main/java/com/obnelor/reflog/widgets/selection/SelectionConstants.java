/*
 * Holds a single shared ItemDetails sentinel for the case where no item matches, reporting
 * position -2 and a fixed selection key.
 */
package com.obnelor.reflog.widgets.selection;

import androidx.recyclerview.selection.ItemDetailsLookup;

public final class SelectionConstants {
    private static final ItemDetailsLookup.ItemDetails<String> NO_MATCH;

    static {
        // Created once in the static initializer, so getNoMatch always returns the same instance.
        NO_MATCH = (ItemDetailsLookup.ItemDetails) (new ItemDetailsLookup.ItemDetails<String>() {
            @Override
            public int getPosition() {
                return -2;
            }

            @Override
            public String getSelectionKey() {
                return "no-match-no-match";
            }
        });
    }

    public static final ItemDetailsLookup.ItemDetails<String> getNoMatch() {
        return NO_MATCH;
    }
}
