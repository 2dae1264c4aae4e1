package com.obnelor.reflog.sound

import androidx.annotation.RawRes
import com.xiayihui.tools.R

/**
 * Sounds played when a task or checklist item is completed. id is what settings store; 0 is
 * kept for "no sound".
 */
enum class TaskSound(val id: Int, val label: String, @RawRes val soundRes: Int) {
    POP(1, "Pop", R.raw.task_sound_pop),
    CHIME(2, "Chime", R.raw.task_sound_chime),
    CLICK(3, "Click", R.raw.task_sound_click);

    val resId: Int
        get() = soundRes
}

/**
 * Sounds a reminder channel can play. id is what the notification settings store.
 */
enum class ReminderSound(val id: Int, val label: String, @RawRes val soundRes: Int) {
    BELL(1, "Bell", R.raw.reminder_sound_bell),
    ALARM(2, "Alarm", R.raw.reminder_sound_alarm),
    SOFT(3, "Soft", R.raw.reminder_sound_soft);

    val resId: Int
        get() = soundRes
}
