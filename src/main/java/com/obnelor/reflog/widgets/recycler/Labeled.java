/*
 * Gives an item a string label.
 */
package com.obnelor.reflog.widgets.recycler;

public interface Labeled {
    String getLabel();
}
