package com.obnelor.reflog.sound

import com.xiayihui.tools.R

/**
 * Custom sounds for reminder channels; id is the stored setting value (0 means the channel's own
 * sound).
 */
enum class ReminderSound(val id: Int, val soundRes: Int) {
    BELL(1, R.raw.reminder_sound_bell),
    CHIME(2, R.raw.reminder_sound_chime),
    ALARM(3, R.raw.reminder_sound_alarm)
}
