package com.obnelor.reflog.features.note.dates;

import com.obnelor.reflog.core.db.entity.MiniTag;

/**
 * Taps on the rows of a note list: a tag chip, a task's check box, the row itself.
 */
public interface NoteActionListener {
    void onTagSelected(MiniTag tag);

    void toggleTaskStatus(ListTask task);

    void onSortApplied(ListTask note);
}
