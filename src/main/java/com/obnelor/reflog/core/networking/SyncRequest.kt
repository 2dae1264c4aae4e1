package com.obnelor.reflog.core.networking

import com.obnelor.reflog.core.networking.sync2.SyncHelper

/**
 * A background sync handed to NetworkClient.enqueue: pushes the local changes of the signed-in
 * user, then pulls what other devices changed. Does nothing when signed out.
 */
class SyncRequest(val reason: String = "app_start") {

    fun run() {
        SyncHelper.instance.syncAll()
    }

    override fun toString(): String = "SyncRequest($reason)"
}
