package com.obnelor.reflog.features.task.repeating.workmanager

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.datetime.minutesBetween
import com.obnelor.reflog.datetime.zonedDateTimeOf
import com.obnelor.reflog.features.task.repeating.TaskGenerator
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.LocalDate
import java.util.concurrent.TimeUnit

/**
 * Periodic worker that generates repeating-task entities up to 30 days ahead of the day it runs.
 */
class TaskGeneratorWorker(
        appContext: Context,
        params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        logDebug { "Task generator worker started: " + id }

        val generator = TaskGenerator()
        // The horizon is relative to each run, so running on day D generates through D + 30.
        val date = LocalDate.now().plusDays(30)
        generator.generateNewTaskEntities(date)

        return Result.success()
    }

    companion object {

        private const val TAG = "rtask_generator"

        fun enqueue(context: Context) {
            val policy = if (SharedPreferencesSettings.getInstance().getWorkerVersion(TAG) == 1) {
                ExistingPeriodicWorkPolicy.KEEP
            } else {
                ExistingPeriodicWorkPolicy.REPLACE
            }

            val constraints = Constraints.Builder()
                    .build()

            // Runs every 6 hours with no constraints, and the first run comes no earlier than 1
            // hour after enqueueing.
            val work = PeriodicWorkRequest.Builder(TaskGeneratorWorker::class.java, 6, TimeUnit.HOURS)
                    .setConstraints(constraints)
                    .addTag(TAG)
                    .setInitialDelay(1, TimeUnit.HOURS)
                    .build()

            WorkManager.getInstance(context.applicationContext)
                    .enqueueUniquePeriodicWork(TAG, policy, work)

            SharedPreferencesSettings.getInstance().setWorkerVersion(TAG, 1)

            // Clears the timestamp that enqueueIfNeeded compares against.
            UserJourneyTracker.instance.removeKey("task_generator_work_enqueued")
            logDebug { "enqueue periodic work with id: " + work.id }
        }

        /**
         * Enqueues unless the recorded timestamp exists and is at most 60 minutes from now. A
         * missing key always enqueues.
         */
        fun enqueueIfNeeded(context: Context) {
            val last = UserJourneyTracker.instance
                    .getLong("task_generator_work_enqueued")
                    ?.let { zonedDateTimeOf(it) }

            val now = ZonedDateTime.now()
            if (last != null && minutesBetween(now, last) <= 60) {
                return
            }
            enqueue(context)
        }
    }
}
