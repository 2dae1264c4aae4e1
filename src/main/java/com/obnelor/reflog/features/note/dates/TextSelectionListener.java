/*
 * Callback for a selectable text item: reports selection state and receives chosen text.
 */
package com.obnelor.reflog.features.note.dates;

public interface TextSelectionListener {
    boolean isSelected();

    void onSelected(String text);
}
