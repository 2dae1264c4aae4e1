/*
 * Polls the server for updates while a user is logged in and posts each non-null result to
 * ResultBus under "polling_result". start() clears any pending run, resets the back-off factor,
 * queues the next run and polls once right away. Each poll reads "sync_poll_called", skips the
 * poll if under a minute has passed, and otherwise asks UpdatesRepository for changes in that
 * window. Empty or null responses lengthen the next delay by 1.2x, and a non-empty one resets it.
 * The companion also offers one-shot full and catch-up syncs that return whether they ran plus
 * their result.
 */
package com.obnelor.reflog.core.networking.sync2

import android.os.Handler
import com.obnelor.reflog.base.AnalyticsParams
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.core.networking.model.SyncModelUtils
import com.obnelor.reflog.core.networking.model.UpdatesResult
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.logInfo
import com.obnelor.reflog.datetime.secondsInDouble
import com.obnelor.reflog.datetime.toPlainString
import com.obnelor.reflog.datetime.withMain
import com.obnelor.reflog.features.timeline.TimelineUtils
import com.obnelor.reflog.features.user.UserSessionStore
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDate
import org.threeten.bp.ZonedDateTime

class UpdatesPoll {

    // poll every 2mins
    private val baseDelayMillis: Long = 2*60*1000L
    // only poll, if last sync was more than 1 mins ago
    private val minIntervalSeconds: Int = 60

    /**
     * Handler() binds to the Looper of the thread that first reads instance, so queued polls start
     * on that thread.
     */
    private val handler = Handler()

    private var polling = false
    /**
     * Multiplies baseDelayMillis for the next scheduled run; 1.0 means the plain two minutes.
     */
    private var pollingCoeff = 1.0f

    companion object {
        /**
         * Kept as a Lazy so getInstanceOrNull can check for an instance without creating one.
         */
        private val lazyInstance = lazy {
            UpdatesPoll()
        }

        val instance: UpdatesPoll by lazyInstance

        fun getInstanceOrNull(): UpdatesPoll? {
            return if (lazyInstance.isInitialized()) { instance } else { null }
        }


        /**
         * The first value is false when no user is logged in or the stored "full_sync_called" time
         * is under 60 seconds old. True means the sync was attempted, even if the result is null.
         */
        fun runFullSync(): Pair<Boolean, UpdatesResult?> {
            if (UserSessionStore.getInstance().getUser() == null) {
                return Pair(false, null)
            }

            val lastSyncTimestamp = SyncState.timestamps().getTimestamp("full_sync_called")
            val currentTimestamp = ZonedDateTime.now().secondsInDouble()

            if ((currentTimestamp - lastSyncTimestamp) < 60) {
                return Pair(false, null)
            }

            // Asks for ids changed in the last seven days, converted to seconds by TimelineUtils.
            val since = LocalDate.now().minusDays(7)
            val time = TimelineUtils.toSeconds(since)
            val ids = UpdatesRepository.getInstance().polledIds(time)
            // Null ids returns no result, which differs from the empty result returned when there
            // is nothing to sync.
            if (ids == null) {
                return Pair(true, null)
            }

            if (SyncModelUtils.isEmpty(ids)) {
                return Pair(true, UpdatesResult.empty())
            }

            logDebug { "polled ids: $ids" }

            val request = UpdatesRepository.getInstance().fullSyncRequest(ids)
            if (!SyncModelUtils.hasItems(request)) {
                logDebug { "full sync request is empty" }
                return Pair(true, UpdatesResult.empty())
            }

            logDebug { "----- Get Full Sync -----" }
            logDebug { "request: $request" }

            val result = UpdatesRepository.getInstance().fullSync(request)
            if (result != null) {
                // The key is cleared only after fullSync returns a result, so a failed sync leaves
                // the stored time in place for the next call's 60-second check.
                SyncState.timestamps().clearTimestamp("full_sync_called")
            }

            return Pair(true, result)
        }

        fun checkPollState(): Pair<Boolean, UpdatesResult?> {
            if (UserSessionStore.getInstance().getUser() == null) {
                return Pair(false, null)
            }

            val lastSyncTimestamp = SyncState.timestamps().getTimestamp("sync_poll_called")
            // Unlike poll(), a zero timestamp means no poll has happened, so nothing is fetched;
            // this path never schedules or changes the back-off.
            if (lastSyncTimestamp == 0.0) {
                return Pair(false, null)
            }

            val currentTimestamp = ZonedDateTime.now().secondsInDouble()

            if ((currentTimestamp - lastSyncTimestamp) < 60) {
                return Pair(false, null)
            }

            val result = UpdatesRepository.getInstance().pollResult(lastSyncTimestamp, currentTimestamp)

            return Pair(true, result)
        }
    }

    private val pollRunnable = Runnable {
        // Guards against a run that starts after stop(); poll() then fetches and reschedules
        // itself.
        if (!polling) {
            return@Runnable
        }

        poll()
    }

    private fun increasePollingCoeff() {
        // Grows geometrically: after three empty responses the coeff is 1.728, so the next delay
        // is about 207 seconds instead of 120.
        pollingCoeff *= 1.2f
    }

    private fun fetchPollResult(lastTime: Double, currentTime: Double, reschedule: Boolean): UpdatesResult? {
        val pollResult = UpdatesRepository.getInstance().pollResult(lastTime, currentTime)
        if (pollResult == null || pollResult.isEmpty()) {
            increasePollingCoeff()
            logDebug { "response is empty or null - increasing polling coeff to - $pollingCoeff" }
        } else {
            pollingCoeff = 1f
        }

        // Runs after the coeff update, so the next delay reflects this response.
        if (reschedule) {
            schedulePoll()
        }

        return pollResult
    }

    private fun schedulePoll() {
        logDebug {"next call - ${ZonedDateTime.now().plusSeconds((pollingCoeff * baseDelayMillis/1000).toLong())}"}

        // With coeff 1.0 this posts after 120000 ms; the log line shows the same delay in seconds.
        handler.postDelayed(pollRunnable, (pollingCoeff * baseDelayMillis).toLong())
    }

    fun start() {
        // Stopping first removes any queued runnable, so restarting never leaves two polling
        // chains.
        stop()

        polling = true
        pollingCoeff = 1.0f
        schedulePoll()
        // Polls now without rescheduling, because schedulePoll() above has already queued the next
        // run.
        poll(false)
    }

    fun stop() {
        polling = false
        handler.removeCallbacks(pollRunnable)
    }

    fun poll(doReschedule: Boolean = true) {
        // A logged-out user ends polling entirely until start() is called again.
        if (UserSessionStore.getInstance().getUser() == null) {
            logInfo { "poll called, but user is not logged in." }
            stop()
            return
        }

        GlobalScope.launch {
            val lastTime = SyncState.timestamps().getTimestamp("sync_poll_called")
            logDebug { "last called: ${lastTime.toPlainString()}" }
            var bounded = lastTime

            // With no stored time, the poll looks back one hour, so the interval check passes and
            // the window covers the last hour.
            if (lastTime == 0.0) {
                bounded = ZonedDateTime.now().minusHours(1).secondsInDouble()
            }

            val currentTime = ZonedDateTime.now()
            val currentSeconds = currentTime.secondsInDouble()
            // Example: last 1000.0 and now 1030.0 gives 30 < 60, so the poll is skipped but still
            // rescheduled and the loop continues.
            if (currentSeconds - bounded < minIntervalSeconds) {
                logDebug {"last polled: ${bounded.toPlainString()}. Skipping this poll - ${currentSeconds.toPlainString()}"}
                if (doReschedule) {
                    schedulePoll()
                }
                return@launch
            }

            val pollResult = fetchPollResult(bounded, currentSeconds, doReschedule)
            if (pollResult != null) {
                // The post runs inside withMain, not on the coroutine's own context.
                withMain {
                    ResultBus.getShared().post("polling_result", AnalyticsParams.of(pollResult))
                }
            }
        }
    }
}
