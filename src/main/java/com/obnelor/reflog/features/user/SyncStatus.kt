package com.obnelor.reflog.features.user

/**
 * The "sign in to sync your data" card of the user page and settings: a marker model, shown while
 * no one is signed in.
 */
object SyncStatus {
    val NotSignedIn: SyncStatus
        get() = this
}
