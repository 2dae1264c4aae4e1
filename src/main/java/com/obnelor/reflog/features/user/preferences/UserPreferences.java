/*
 * Declares the user settings store: generic get, put and remove by string key for strings,
 * booleans, ints and longs, alongside typed accessors for login, tutorial, sort order, sync,
 * default note type, board, tag, filter, reminder and per-platform backup time settings. Getters
 * returning a boxed Long or Integer can express an absent value as null, while getIntValue,
 * getBoolean and getLaunchCount return primitives.
 */
package com.obnelor.reflog.features.user.preferences;

import com.obnelor.reflog.bookmark.support.Bookmark;
import com.obnelor.reflog.core.db.entity.Tag;
import com.obnelor.reflog.features.board.BoardList2;
import com.obnelor.reflog.features.note.NoteType;
import com.obnelor.reflog.features.note.Note;
import com.obnelor.reflog.features.reminders.Reminder2;
import com.obnelor.reflog.features.settings.backup.platform.BackupPlatform;

public interface UserPreferences {
    boolean isLoggedIn();

    String getUserId();

    String getString(String key);

    void putString(String key, String value);

    void putBoolean(String key, boolean value);

    boolean getBoolean(String key);

    void removeKey(String key);

    boolean hasKey(String key);

    void removeFlag(String key);

    boolean isTutorialShown();

    NoteType getDefaultNoteType();

    int getSortOrder();

    boolean isSyncEnabled();

    Long getDefaultBoardId();

    void setSelectedTag(Tag newTag);

    void setNoteFilter(Note note);

    void setSortOrder(Bookmark target);

    Long getLastBackupTime(BackupPlatform platform);

    /**
     * Takes a primitive time, while the matching getter returns a boxed Long.
     */
    void setLastBackupTime(BackupPlatform platform, long time);

    void setReminderSettings(Reminder2 reminder);

    Long getLong(String key);

    int getIntValue(String key);

    Integer getIntOrNull(String type);

    void removeValue(String type);

    int getLaunchCount();

    void setCurrentBoard(BoardList2 board);

    void setDefaultBoard(BoardList2 board);
}
