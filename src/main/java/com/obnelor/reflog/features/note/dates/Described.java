/*
 * Marker interface that adds nothing to Labeled; implementers supply only getLabel.
 */
package com.obnelor.reflog.features.note.dates;

public interface Described extends Labeled {
}
