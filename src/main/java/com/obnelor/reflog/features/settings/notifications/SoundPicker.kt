/*
 * Lets the user choose a reminder sound from a chip picker. Every sound is preloaded into a
 * SoundPool so a tapped choice plays at once. The system default is listed last with id 0; it
 * matches no ReminderSound and so comes back as null. release frees the pool and its loaded
 * samples.
 */
package com.obnelor.reflog.features.settings.notifications

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import com.obnelor.reflog.sound.ReminderSound
import com.obnelor.reflog.widgets.pickers.ChipPicker
import com.xiayihui.tools.R

/**
 * Offers the reminder sounds for a channel, plays the one tapped, and hands back the choice
 * (null for the system sound).
 */
class SoundPicker(private val context: Context) {

    /**
     * With a single stream, a new preview cuts off the one still playing.
     */
    private val pool: SoundPool = SoundPool.Builder()
        .setMaxStreams(1)
        .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
        .build()

    private val sampleIds = ReminderSound.values().associate { it.id to pool.load(context, it.resId, 1) }

    fun pickSound(option: NotificationOption, onPicked: (ReminderSound?) -> Unit) {
        val systemDefault = context.getString(R.string.notification_customization_sound_system_default)
        val items = ReminderSound.values().map { ChipPicker.OptionItem(it.id, it.label) } +
            ChipPicker.OptionItem(0, systemDefault)
        ChipPicker.show(context, "", items, option.sound?.id ?: 0) { item ->
            sampleIds[item.id]?.let { pool.play(it, 1f, 1f, 1, 0, 1f) }
            onPicked(ReminderSound.values().firstOrNull { it.id == item.id })
        }
    }

    fun release() {
        pool.release()
    }
}
