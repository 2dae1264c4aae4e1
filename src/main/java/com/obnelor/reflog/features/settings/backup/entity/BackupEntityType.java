/*
 * Kinds of backup records, each with a fixed string key and a fixed integer weight.
 */
package com.obnelor.reflog.features.settings.backup.entity;

public enum BackupEntityType {
    NOTE("note", 7),
    TAG("tag", 2),
    BOARD_LIST("board_list", 3),
    USER_REMINDER("user_reminder", 4),
    BOOKMARK("bookmark", 3);

    private final String key;
    /**
     * Weights repeat, since BOARD_LIST and BOOKMARK are both 3, so a weight does not identify a
     * type; the keys are all distinct.
     */
    private final int weight;

    BackupEntityType(String key, int weight) {
        this.key = key;
        this.weight = weight;
    }

    public final int getWeight() {
        return weight;
    }

    public final String getKey() {
        return key;
    }
}
