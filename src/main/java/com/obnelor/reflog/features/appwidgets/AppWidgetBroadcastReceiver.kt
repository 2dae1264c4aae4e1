/*
 * Receives broadcasts aimed at the app widgets and hands their extras to
 * BroadcastIntents.handleBroadcast, which dispatches on the "type" extra. A null context, intent
 * or extras ends processing without any action.
 */
package com.obnelor.reflog.features.appwidgets

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.obnelor.reflog.datetime.logDebug

class AppWidgetBroadcastReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        logDebug { "onReceive $intent - extras: ${intent?.extras}" }
        context ?: return

        intent ?: return


        intent.extras?.apply {
            BroadcastIntents.handleBroadcast(context, this)
        }
    }
}
