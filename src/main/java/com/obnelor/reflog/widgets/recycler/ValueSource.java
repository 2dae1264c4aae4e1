package com.obnelor.reflog.widgets.recycler;

import f.o.e.s;

/**
 * Supplies one value item typed over String.
 */
public interface ValueSource {
    s.a<String> getValueItem();
}
