/*
 * Extensions that read a ChannelStatus and turn a NotificationChannelType into a platform channel.
 */
package com.obnelor.reflog.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import app.ui.util.textToString

/**
 * Below Android N full screen is always allowed; from N on it needs importance HIGH or above.
 */
fun ChannelStatus.canShowFullScreen() = Build.VERSION.SDK_INT < Build.VERSION_CODES.N || importance >= NotificationManager.IMPORTANCE_HIGH

/**
 * A missing status counts as importance none, while isFullScreenAllowed treats a missing status as
 * not allowed.
 */
val ChannelStatus?.isImportanceNone: Boolean
    get() = this == null || importance == NotificationManager.IMPORTANCE_NONE

val ChannelStatus?.isFullScreenAllowed: Boolean
    get() = this?.canShowFullScreen() == true

@RequiresApi(Build.VERSION_CODES.O)
fun NotificationChannelType.toNotificationChannel(context: Context): NotificationChannel {
    // The display name is read through getName(): from Kotlin, name is the enum constant's name.
    return NotificationChannel(channelId, getName().textToString(context), importance).apply {
        // The qualified receiver is needed because inside apply, description alone would mean the
        // channel's own property.
        this.description = this@toNotificationChannel.description.textToString(context)
    }
}
