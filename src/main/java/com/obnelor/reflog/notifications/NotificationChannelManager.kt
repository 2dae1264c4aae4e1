/*
 * Creates the app's notification channels and reports their state, using the values of
 * NotificationChannelType as the full channel list. Below Android O, where channels don't exist,
 * creation is skipped, nothing counts as blocked and statuses come from each type's declared
 * importance. runWithChannelCheck runs an action only when its channel passes isChannelBlocked,
 * and otherwise offers the channel's settings through a bottom sheet.
 */
package com.obnelor.reflog.notifications

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.view.View
import androidx.annotation.RequiresApi
import com.obnelor.reflog.datetime.openNotificationSettings
import com.obnelor.reflog.widgets.BottomSheetFactory
import com.xiayihui.tools.R

object NotificationChannelManager {

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createChannel(context: Context, type: NotificationChannelType) {
        // Repeats the API check at runtime; createAllChannels already returns early below O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(NotificationManager::class.java) ?: return
            notificationManager.createNotificationChannel(type.toNotificationChannel(context))
        }
    }

    fun runWithChannelCheck(context: Context, channelId: String, block: () -> Unit) {
        if (!isChannelBlocked(context, channelId)) {
            block.invoke()
            return
        }


        // When the channel is blocked, block is never run; the sheet's settings button closes the
        // sheet and then opens that channel's settings.
        val sheet = BottomSheetFactory.create(context, R.layout.notification_blocked_content_bottomsheet)
        sheet.findViewById<View>(R.id.settings_cta)?.setOnClickListener {
            sheet.dismiss()
            context.openNotificationSettings(channelId)
        }
        sheet.show()
    }

    fun getChannelStatuses(context: Context): List<ChannelStatus> {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return NotificationChannelType.values().map {
                ChannelStatus(it.channelId, it.importance)
            }
        }

        val notificationManager = context.getSystemService(NotificationManager::class.java) ?: return emptyList()

        // Channels not yet created return null and are left out, so the list can be shorter than
        // the type list.
        return NotificationChannelType.values().mapNotNull {
            val channel = notificationManager.getNotificationChannel(it.channelId)
            channel?.let { c ->
                ChannelStatus(c.id, c.importance)
            }
        }
    }

    fun isChannelBlocked(context: Context, channelId: String): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false
        }

        val notificationManager = context.getSystemService(NotificationManager::class.java)
        // Counts as blocked when the manager or the channel is missing, not only at
        // IMPORTANCE_NONE, so a channel not yet created reads as blocked.
        return notificationManager?.getNotificationChannel(channelId)?.let { it.importance == NotificationManager.IMPORTANCE_NONE } ?: true
    }

    fun createAllChannels(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        NotificationChannelType.values().forEach {
            createChannel(context, it)
        }
    }
}
