/*
 * Runs calendar sync in the background through WorkManager. enqueueWork registers one periodic job
 * under the unique name "calendar_sync". The job repeats every 6 hours, first runs after a 1-hour
 * delay and only runs when the battery is not low. Each run checks that sync is enabled and
 * permitted before calling CalendarSyncRunner. cancelWork removes the job by the same unique name,
 * so the two string literals must stay identical.
 */
package com.obnelor.reflog.features.calendar.sync.workmanager

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.features.calendar.sync.CalendarSyncEnabledChecker
import com.obnelor.reflog.features.calendar.sync.CalendarSyncRunner
import java.util.concurrent.TimeUnit

class CalendarSyncWorker(appContext: Context, params: WorkerParameters)
    : CoroutineWorker(appContext, params) {

    /**
     * Returns failure without syncing when sync is disabled. Success is returned only after
     * sync completes; an exception from it is not caught here.
     */
    override suspend fun doWork(): Result {
        if (CalendarSyncEnabledChecker(applicationContext).checkCalendarEnabledAndPermission()) {
            CalendarSyncRunner().sync()
        } else {
            logDebug { "Calendar sync is not enabled." }
            // For a periodic request, WorkManager keeps scheduling later periods after a failure,
            // so disabling sync alone does not stop the job; cancelWork does.
            return Result.failure()
        }
        return Result.success()
    }

    companion object {
        fun enqueueWork(context: Context) {
            val constraints = Constraints.Builder()
                .setRequiresBatteryNotLow(true)
                .build()

            // Six hours is well above WorkManager's 15-minute minimum interval for periodic work.
            val request = PeriodicWorkRequest.Builder(CalendarSyncWorker::class.java, 6, TimeUnit.HOURS)
                .setConstraints(constraints)
                .addTag("calendar_sync")
                .setInitialDelay(1, TimeUnit.HOURS)
                .build()

            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork("calendar_sync", ExistingPeriodicWorkPolicy.KEEP, request)

            logDebug { "enqueue periodic work with id: ${request.id}" }
        }

        fun cancelWork(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork("calendar_sync")
            logDebug { "Cancelling work request for calendar sync" }
        }
    }
}
