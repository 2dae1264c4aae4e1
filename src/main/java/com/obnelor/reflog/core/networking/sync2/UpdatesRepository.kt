package com.obnelor.reflog.core.networking.sync2

import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.networking.Requests
import com.obnelor.reflog.core.networking.model.FullSyncRequest
import com.obnelor.reflog.core.networking.model.PolledId
import com.obnelor.reflog.core.networking.model.PolledIdsResponse
import com.obnelor.reflog.core.networking.model.PollingGetResponse
import com.obnelor.reflog.core.networking.model.UpdatesResult
import com.obnelor.reflog.datetime.toPlainString
import org.threeten.bp.ZonedDateTime

/**
 * The poll and full-sync calls: what changed on the server (GET /sync/poll, GET /sync/ids,
 * POST /sync/full), saved through the *Sync objects. Each returns null when the call failed.
 */
class UpdatesRepository private constructor() {

    /** Everything other devices changed in (lastTime, currentTime]; records the poll on success. */
    fun pollResult(lastTime: Double, currentTime: Double): UpdatesResult? {
        val path = "/sync/poll?from=${lastTime.toPlainString()}&to=${currentTime.toPlainString()}"
        val result = Requests.get(path, PollingGetResponse::class.java)
        if (!result.isSuccess) {
            return null
        }

        val updates = apply(result.data)
        SyncState.timestamps().setTimestamp("sync_poll_called", currentTime)
        return updates
    }

    /** Server ids (with their synced_at) of every item changed since the given epoch second. */
    fun polledIds(since: Number): PolledIdsResponse? {
        val result = Requests.get("/sync/ids?since=${since.toLong()}", PolledIdsResponse::class.java)
        return if (result.isSuccess) result.data else null
    }

    /**
     * The ids worth fetching: notes that are missing here or older than the server's copy, and
     * every changed id of the other kinds.
     */
    fun fullSyncRequest(ids: PolledIdsResponse): FullSyncRequest {
        val noteIds = ids.notes?.let { polled ->
            val local = ReflogApp.getDatabase().noteDao().findByServerIds(polled.map { it.serverId })
                    .associateBy { it.serverId }
            polled.filter { (local[it.serverId]?.syncedAt ?: 0.0) < it.syncedAt }.map { it.serverId }
        }

        return FullSyncRequest(
                noteIds = noteIds,
                rtaskIds = ids.rtasks.serverIds(),
                tagIds = ids.tags.serverIds(),
                boardListIds = ids.lists.serverIds(),
                reminderIds = ids.reminders.serverIds(),
                templateIds = ids.bookmarks.serverIds())
    }

    /** Fetches and saves the asked items; the "full_sync_called" marker is set before the call. */
    fun fullSync(request: FullSyncRequest): UpdatesResult? {
        SyncState.timestamps().setTimestamp("full_sync_called", ZonedDateTime.now().toEpochSecond().toDouble())
        val result = Requests.post("/sync/full", request, PollingGetResponse::class.java)
        return if (result.isSuccess) apply(result.data) else null
    }

    private fun List<PolledId>?.serverIds(): List<Int>? = this?.map { it.serverId }

    private fun apply(response: PollingGetResponse): UpdatesResult {
        return UpdatesResult(
                lists = response.lists?.let { ListSync.instance.save(it).count } ?: 0,
                notes = response.notes?.let { NoteSync.instance.save(it).count } ?: 0,
                reminders = response.reminders?.let { ReminderSync.instance.save(it).count } ?: 0,
                repeatingTasks = response.rTasks?.let { RepeatingTaskSync.instance.save(it).count } ?: 0,
                templates = response.templates?.let { TemplateSync.instance.save(it).count } ?: 0,
                tags = response.tags?.size ?: 0)
    }

    companion object {
        @get:JvmName("instanceLazy")
        private val instance: UpdatesRepository by lazy { UpdatesRepository() }

        fun getInstance(): UpdatesRepository = instance
    }
}
