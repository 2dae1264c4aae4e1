package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.tasks.Task
import java.io.IOException

/*
 * Stand-in for com.google.firebase:firebase-messaging: there is no Play services here, so a
 * token request fails the way it fails offline (SERVICE_NOT_AVAILABLE) and no message arrives.
 */
class FirebaseMessaging private constructor() {

    val token: Task<String>
        get() = Task.forException(IOException("SERVICE_NOT_AVAILABLE"))

    companion object {
        private val shared = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = shared
    }
}

/**
 * A received message: its data payload.
 */
class RemoteMessage(val data: Map<String, String>)

/**
 * The service the app extends to receive messages and new tokens; nothing calls it here.
 */
abstract class FirebaseMessagingService : Service() {

    open fun onMessageReceived(message: RemoteMessage) {
    }

    open fun onNewToken(token: String) {
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
