/*
 * Runs one Drive sync off the main thread each time the service is started. It then posts the
 * result on the shared result bus and stops itself by start id. The coroutine scope lives as long
 * as the service, and destroying the service cancels any sync still running.
 */
package com.obnelor.reflog.features.settings.backup.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.obnelor.reflog.base.AnalyticsParams
import com.obnelor.reflog.base.ResultBus
import com.obnelor.reflog.datetime.withMain
import com.obnelor.reflog.features.settings.backup.platform.DriveSyncClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Runs one Drive sync right away (the backup screen's "back up now"), then reports
 * "sync_completed" and stops.
 */
class GoogleDriveSyncService : Service() {

    /**
     * The SupervisorJob keeps one failed sync from cancelling the scope for later starts.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        scope.launch {
            val client = DriveSyncClient(applicationContext)
            val result = client.sync()
            client.finishSync()
            withMain {
                ResultBus.shared.post("sync_completed", AnalyticsParams.fromBoolean(result.success))
                // Stopping by startId leaves the service running if a newer start arrived in the
                // meantime.
                stopSelf(startId)
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
