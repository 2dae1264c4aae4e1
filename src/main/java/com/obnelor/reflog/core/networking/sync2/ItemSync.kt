package com.obnelor.reflog.core.networking.sync2

import com.obnelor.reflog.core.networking.Requests
import com.obnelor.reflog.core.networking.model.UpdateError
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.toPlainString
import com.obnelor.reflog.features.user.UserSessionStore

/**
 * One kind of synced item (GET/POST /sync/{type}). sync() first pushes the local changes, then
 * pulls every page the server changed since the last pull, saves it locally and returns how many
 * items it saved; -1 when the pull failed.
 */
abstract class ItemSync<R : Any>(val type: String, private val responseClass: Class<R>) {

    /** Sends local changes; returns how many the server took. */
    open fun push(): Int = 0

    /** Saves one pulled page locally. */
    abstract fun save(response: R): GetResult

    fun sync(): Int {
        if (!UserSessionStore.getInstance().isSignedIn()) {
            return 0
        }

        push()

        var since = SyncState.lastPulled(type)
        var total = 0
        while (true) {
            val result = Requests.get("/sync/$type?since=${since.toPlainString()}", responseClass)
            if (!result.isSuccess) {
                return if (total == 0) -1 else total
            }

            val page = save(result.data)
            logDebug { "$type pulled: $page" }
            total += page.count
            page.maxSyncedAt?.let { SyncState.setLastPulled(type, it) }

            val next = page.metadata?.next ?: break
            if (next <= since) {
                break
            }
            since = next
        }
        return total
    }

    protected fun <T> pushed(errors: List<UpdateError>?, items: List<T>): Int {
        errors?.takeIf { it.isNotEmpty() }?.let { SyncErrorHandler.processErrors(it) }
        return items.size
    }
}
