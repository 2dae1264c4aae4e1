/*
 * Case numbers for switches over BackupError, with one entry per constant in declaration order.
 */
package com.obnelor.reflog.features.settings.backup.workmanager;

import com.obnelor.reflog.features.settings.backup.platform.BackupError;

// Ordinal lookup table for switches over BackupError.
public final class BackupErrorWorkMapping {
    /**
     * Every constant is listed in declaration order, so each entry equals its ordinal plus one:
     * LOGIN gives 1, and TASKITO_LOGIN (ordinal 6) gives 7. A constant added to BackupError would
     * read 0 until it is listed here.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[BackupError.values().length];

    static {
        $EnumSwitchMapping$0[BackupError.LOGIN.ordinal()] = 1;
        $EnumSwitchMapping$0[BackupError.CALL_ERROR.ordinal()] = 2;
        $EnumSwitchMapping$0[BackupError.NETWORK_ERROR.ordinal()] = 3;
        $EnumSwitchMapping$0[BackupError.AUTH_ERROR.ordinal()] = 4;
        $EnumSwitchMapping$0[BackupError.FILE_ID_INVALID.ordinal()] = 5;
        $EnumSwitchMapping$0[BackupError.JSON_ERROR.ordinal()] = 6;
        $EnumSwitchMapping$0[BackupError.TASKITO_LOGIN.ordinal()] = 7;
    }
}
