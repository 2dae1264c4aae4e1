/*
 * Supplies selection item details whose key is a String.
 */
package com.obnelor.reflog.widgets.recycler;

import androidx.recyclerview.selection.ItemDetailsLookup;

public interface ValueSource {
    ItemDetailsLookup.ItemDetails<String> getValueItem();
}
