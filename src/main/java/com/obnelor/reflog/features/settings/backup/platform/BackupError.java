/*
 * Backup failure kinds. LOGIN, NETWORK_ERROR and AUTH_ERROR are flagged retryable, and the other
 * four are not.
 */
package com.obnelor.reflog.features.settings.backup.platform;

public enum BackupError {
    LOGIN(true),
    CALL_ERROR(false),
    NETWORK_ERROR(true),
    AUTH_ERROR(true),
    FILE_ID_INVALID(false),
    JSON_ERROR(false),
    TASKITO_LOGIN(false);

    /**
     * Fixed per constant at declaration and read through isRetryable.
     */
    private final boolean isRetryable;

    BackupError(boolean isRetryable) {
        this.isRetryable = isRetryable;
    }

    public final boolean isRetryable() {
        return isRetryable;
    }
}
