/*
 * Two identical ordinal-to-case tables for BackupEntityType, which number TAG, NOTE,
 * USER_REMINDER, BOOKMARK and BOARD_LIST in that order rather than in declaration order.
 */
package com.obnelor.reflog.features.settings.backup;

import com.obnelor.reflog.features.settings.backup.entity.BackupEntityType;

// Ordinal lookup tables for switches over BackupEntityType.
public final class BackupEntityTypeSwitchMap {
    /**
     * Indexed by ordinal this table reads [2, 1, 5, 3, 4], so NOTE (ordinal 0) gives 2 and
     * BOARD_LIST (ordinal 2) gives 5. Entries are set through ordinal() at class initialization,
     * so reordering the enum keeps them aligned, but a new constant would read 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[BackupEntityType.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[BackupEntityType.TAG.ordinal()] = 1;
        $EnumSwitchMapping$0[BackupEntityType.NOTE.ordinal()] = 2;
        $EnumSwitchMapping$0[BackupEntityType.USER_REMINDER.ordinal()] = 3;
        $EnumSwitchMapping$0[BackupEntityType.BOOKMARK.ordinal()] = 4;
        $EnumSwitchMapping$0[BackupEntityType.BOARD_LIST.ordinal()] = 5;
        $EnumSwitchMapping$1 = new int[BackupEntityType.values().length];
        $EnumSwitchMapping$1[BackupEntityType.TAG.ordinal()] = 1;
        $EnumSwitchMapping$1[BackupEntityType.NOTE.ordinal()] = 2;
        $EnumSwitchMapping$1[BackupEntityType.USER_REMINDER.ordinal()] = 3;
        $EnumSwitchMapping$1[BackupEntityType.BOOKMARK.ordinal()] = 4;
        $EnumSwitchMapping$1[BackupEntityType.BOARD_LIST.ordinal()] = 5;
    }
}
