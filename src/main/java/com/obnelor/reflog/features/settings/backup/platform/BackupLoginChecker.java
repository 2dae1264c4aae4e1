package com.obnelor.reflog.features.settings.backup.platform;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class BackupLoginChecker {

    // Runs the block only when an account is signed in, otherwise reports a LOGIN error.
    static final Object checkLogin(GoogleLoginProvider provider,
            Function1<? super Continuation<? super GDriveSyncResult>, ? extends Object> block,
            Continuation<? super GDriveSyncResult> continuation) {
        if (provider.getAccount() == null) {
            return new GDriveSyncResult(false, BackupError.LOGIN);
        }
        // Returned unchanged; a suspending block may return a suspension marker instead of a
        // result.
        return block.invoke(continuation);
    }
}
