/*
 * Anything that can report a text label through getLabel; Described extends it.
 */
package com.obnelor.reflog.features.note.dates;

public interface Labeled {
    String getLabel();
}
