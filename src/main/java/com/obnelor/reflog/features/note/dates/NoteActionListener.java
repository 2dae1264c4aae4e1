package com.obnelor.reflog.features.note.dates;

import com.obnelor.reflog.core.db.entity.MiniTag;

/**
 * Callbacks for tag selection and for click and long-click on a NoteItem.
 */
public interface NoteActionListener {
    void onTagSelected(MiniTag tag);

    void onItemClicked(NoteItem item);

    void onItemLongClicked(NoteItem item);
}
