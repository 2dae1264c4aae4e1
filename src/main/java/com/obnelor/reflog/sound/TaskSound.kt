package com.obnelor.reflog.sound

import com.xiayihui.tools.R

/**
 * Sounds played when a task or checklist item is completed; id is the stored setting value.
 */
enum class TaskSound(val id: Int, val soundRes: Int) {
    POP(1, R.raw.task_sound_pop),
    CHIME(2, R.raw.task_sound_chime),
    TICK(3, R.raw.task_sound_tick)
}
