/*
 * Runs a scheduled Google Drive backup sync in the background and maps its outcome to a
 * WorkManager result. doWork first checks the saved setting and stops if Drive backup is turned
 * off. Otherwise it syncs through DriveSyncClient, always calls finishSync, and then either turns
 * the error into retry, failure or success, or reports success on the main thread. The companion
 * object schedules and cancels the periodic job, using the platform's shortName both as the unique
 * work name and as a tag.
 */
package com.obnelor.reflog.features.settings.backup.workmanager

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.AnalyticsEvents
import com.obnelor.reflog.base.AnalyticsParams
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.logInfo
import com.obnelor.reflog.datetime.withMain
import com.obnelor.reflog.features.settings.backup.platform.BackupError
import com.obnelor.reflog.features.settings.backup.platform.BackupPlatform
import com.obnelor.reflog.features.settings.backup.platform.DriveSyncClient
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay

class GoogleDriveSyncWorker(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {

    init {
        logDebug {
            "Worker initialized: $id - tags - $tags"
        }
    }

    override suspend fun doWork(): Result {
        logDebug {
            "Worker started working: $id - Attempt no. $runAttemptCount"
        }

        // This setting is read on every run, so turning backup off takes effect at the next run
        // even if the job was never cancelled.
        if (!SharedPreferencesSettings(applicationContext).isCloudBackupEnabled(BackupPlatform.GOOGLE_DRIVE)) {
            logInfo {
                "Backup is not enabled for ${BackupPlatform.GOOGLE_DRIVE}"
            }
            return Result.failure()
        }

        val client = DriveSyncClient(applicationContext)
        delay(100)
        val result = client.sync()
        delay(100)
        // finishSync runs before the error check, so it is called whether or not the sync failed.
        client.finishSync()

        result.error?.let { error ->
            Analytics.track(AnalyticsEvents.errorEvent(BackupPlatform.GOOGLE_DRIVE, "workmanager"))

            // Call, network and invalid-file-id errors ask WorkManager to run again later, login,
            // auth and JSON errors end the run as failed, and TASKITO_LOGIN is reported as
            // success.
            val workResult = when (error) {
                BackupError.LOGIN -> Result.failure()
                BackupError.CALL_ERROR -> Result.retry()
                BackupError.NETWORK_ERROR -> Result.retry()
                BackupError.AUTH_ERROR -> Result.failure()
                BackupError.FILE_ID_INVALID -> Result.retry()
                BackupError.JSON_ERROR -> Result.failure()
                BackupError.TASKITO_LOGIN -> Result.success()
            }

            return reportResult(workResult)
        }

        // This is reached only when result.error is null, and the analytics event and the
        // sync_completed post run on the main thread.
        withMain {
            Analytics.track(AnalyticsEvents.successEvent(BackupPlatform.GOOGLE_DRIVE, "workmanager"))
            ResultBus.shared.post("sync_completed", AnalyticsParams.fromBoolean(true))
        }

        return reportResult(Result.success())
    }

    /**
     * Returns its argument unchanged, and every path that follows a sync returns through it.
     */
    private fun reportResult(result: Result): Result {
        return result
    }

    companion object {
        fun enqueueSync(context: Context) {
            val workId = BackupPlatform.GOOGLE_DRIVE.shortName

            // The job repeats every 3 days, and each run waits for a connected network and a
            // battery that is not low.
            val workRequestBuilder = PeriodicWorkRequestBuilder<GoogleDriveSyncWorker>(repeatInterval = 3, repeatIntervalTimeUnit = TimeUnit.DAYS)
            workRequestBuilder.setConstraints(Constraints.Builder()
                .setRequiresBatteryNotLow(true)
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build())
            workRequestBuilder.addTag("backup")
            workRequestBuilder.addTag(BackupPlatform.GOOGLE_DRIVE.shortName)
            // The first run happens no earlier than 1 hour after the request is enqueued.
            workRequestBuilder.setInitialDelay(1, TimeUnit.HOURS)

            val workRequest = workRequestBuilder.build()
            // KEEP leaves an existing job with this name in place and drops the new request, so
            // calling this again does not restart the 1-hour delay.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                workId, ExistingPeriodicWorkPolicy.KEEP, workRequest)

            // With KEEP, the logged id may belong to a request that was dropped.
            logDebug {
                "enqueue periodic work with id: ${workRequest.id}"
            }
        }

        fun cancelSync(context: Context) {
            // This matches the shortName tag added in enqueueSync, so any job carrying that tag is
            // cancelled.
            WorkManager.getInstance(context).cancelAllWorkByTag(BackupPlatform.GOOGLE_DRIVE.shortName)
            logDebug {
                "Cancelling work requests for Google Drive Sync"
            }
        }
    }
}
