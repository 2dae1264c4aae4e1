package com.obnelor.reflog.core.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.obnelor.reflog.core.networking.AccountApi
import com.obnelor.reflog.core.networking.NetworkClient
import com.obnelor.reflog.core.networking.SyncRequest
import com.obnelor.reflog.datetime.logDebug
import com.obnelor.reflog.features.user.UserSessionStore
import com.obnelor.reflog.settings.SharedPreferencesSettings
import java.util.Locale
import java.util.concurrent.Executors

/**
 * Receives push messages: a new FCM token is stored and sent to the backend (POST /device), and a
 * message from the backend (another device changed something) starts a sync.
 */
class AppFirebaseMessageService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        SharedPreferencesSettings.instance.setFcmToken(token)
        sendToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        logDebug { "push message: ${message.data}" }
        NetworkClient.getInstance().enqueue(SyncRequest("push"))
    }

    companion object {
        private val sender = Executors.newSingleThreadExecutor { r -> Thread(r, "fcm-token").apply { isDaemon = true } }

        /** Sends the token and the device language in the background; needs a signed-in user. */
        fun sendToken(token: String?) {
            if (!UserSessionStore.getInstance().isSignedIn()) {
                return
            }
            sender.execute {
                AccountApi.updateDevice(token, Locale.getDefault().toString())
            }
        }
    }
}
