/*
 * Plays a notification channel's configured sound once, using a new MediaPlayer for each call that
 * releases itself when playback completes; a channel with no sound is only logged.
 */
package com.obnelor.reflog.sound

import android.content.Context
import android.media.MediaPlayer
import com.obnelor.reflog.datetime.logInfo
import com.obnelor.reflog.notifications.NotificationRepository

object SoundPlayer {

    fun playChannelSound(context: Context, channel: String) {
        val sound = NotificationRepository.instance.findSound(channel)
        if (sound != null) {
            val mediaPlayer = MediaPlayer.create(context, sound.soundRes)
            mediaPlayer.start()
            mediaPlayer.setOnCompletionListener {
                mediaPlayer.release()
            }
        } else {
            logInfo {
                "channel $channel does not have a sound."
            }
        }
    }
}
