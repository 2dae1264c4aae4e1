/*
 * Turns a settings row into a chooser for the task completion sound. Tapping the row opens a
 * ChipPicker listing every SoundType plus a none option, and tapping a chip plays a preview.
 * Confirming reports the SoundType, or null, through onOptionChanged and then refreshes the row's
 * text from optionGetter. All task sounds are loaded into one pool when the object is built, and
 * release() must be called to free that pool.
 */
package com.obnelor.reflog.features.settings.task

import android.content.Context
import android.view.View
import android.widget.TextView
import com.obnelor.reflog.sound.SoundPoolManager
import com.obnelor.reflog.media.sound.SoundType
import com.obnelor.reflog.widgets.picker.ChipPicker
import com.xiayihui.tools.R

class TaskSoundPicker(
        private val context: Context,
        root: View,
        rowId: Int,
        valueId: Int,
        private val optionGetter: () -> SoundType?,
        private val onOptionChanged: (SoundType?) -> Unit) {

    private val soundPool = SoundPoolManager.createNotificationPool()

    /**
     * Maps each task sound key to the id the pool returned when loading it; the preview callback
     * looks sounds up here by option id.
     */
    private val soundIds = SoundPoolManager.taskSounds.map {
        it.key to soundPool.load(context, it.value.resId, 1)
    }.toMap()

    private val valueView = root.findViewById<TextView>(valueId)
    private val noneLabel = context.getString(R.string.generic_none)

    init {
        root.findViewById<View>(rowId).setOnClickListener {
            showSoundPicker()
        }

        updateValueText()
    }

    fun release() {
        soundPool.release()
    }

    fun updateValueText() {
        valueView.text = optionGetter()?.label ?: noneLabel
    }

    private fun showSoundPicker() {
        val title = context.getString(R.string.task_completion_sound_title)

        // option id 0 stands for "no sound"
        val options = SoundType.values().sortedBy { it.id }
                .map {
                    ChipPicker.OptionItem(it.id, it.label)
                }.plus(ChipPicker.OptionItem(0, noneLabel))

        ChipPicker.Builder(context, {
                if (it.id != 0) {
                    soundIds[it.id]?.let {
                        soundPool.play(it, 1f, 1f, 1, 0, 1f)
                    }
                }
            }, {
                // A null result or id 0 clears the sound; any other id is looked up in taskSounds,
                // which yields null if the id is absent.
                onOptionChanged(if (it == null || it.id == 0) null else SoundPoolManager.taskSounds[it.id])
                updateValueText()
            })
                .show(title, options, optionGetter()?.id ?: 0)
    }
}
