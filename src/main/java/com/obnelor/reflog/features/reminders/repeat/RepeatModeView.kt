/*
 * Lets the user pick a repeat mode and an interval, each through an OptionPicker opened by tapping
 * its label. Choices are only reported through callback and intervalCallback. The owner must call
 * setRepeat to store them and redraw the labels, since nothing here updates on a pick.
 * updateLabels renders the mode title, plus the info text when showInfo is set, from the stored
 * mode and interval.
 */
package com.obnelor.reflog.features.reminders.repeat

import android.content.Context
import android.view.View
import android.widget.TextView
import app.ui.util.show
import com.obnelor.reflog.features.reminders.RepeatMode
import com.obnelor.reflog.widgets.options.OptionPicker
import com.xiayihui.tools.R

class RepeatModeView(
        private val context: Context,
        view: View,
        private val showInfo: Boolean,
        private val callback: (RepeatMode) -> Unit,
        private val intervalCallback: (Int) -> Unit
) {

    private val modeInfoView: TextView = view.findViewById(R.id.mode_info)
    private val modeView: TextView = view.findViewById(R.id.repeat_mode)
    private val intervalView: TextView = view.findViewById(R.id.repeat_interval)

    /**
     * Stays null until setRepeat, and while null the interval picker does not open.
     */
    private var interval: Int? = null

    /**
     * Starts as INVALID, so the labels drawn in init are empty.
     */
    private var mode = RepeatMode.INVALID

    init {
        modeView.setOnClickListener {
            showModePicker()
        }

        intervalView.setOnClickListener {
            showIntervalPicker()
        }

        updateLabels(mode)
    }

    fun setRepeat(mode: RepeatMode, interval: Int) {
        this.interval = interval
        this.mode = mode

        intervalView.text = interval.toString()
        updateLabels(mode)
    }

    fun showControls() {
        modeInfoView.show(showInfo)
        intervalView.show(true)
        modeView.show(true)
    }

    private fun showIntervalPicker() {
        val interval = interval ?: return

        // Offers 1 to 60, where each item's id is its own value.
        val options = IntRange(1, 60).map { OptionPicker.OptionItem(it, it.toString()) }
        OptionPicker.show(context, "", options, interval) {
            intervalCallback(it.id)
        }
    }

    private fun showModePicker() {
        fun notifyModeChanged(mode: RepeatMode) = callback(mode)

        val title = context.getString(R.string.reminder_repeat_mode_title)
        // Options are listed by sortOrder rather than declaration order.
        val options = RepeatOption.values()
                .sortedWith(Comparator { o1, o2 ->
                    o1.sortOrder.compareTo(o2.sortOrder)
                })
                .map {
                    OptionPicker.OptionItem(it.id, context.getString(it.titleRes))
                }

        // For INVALID no option id exists, so nothing is preselected.
        OptionPicker.showOptional(
                context, title, options, RepeatModeUtils.toRepeatOption(mode)?.id
        ) {
            // The picked id is matched back to its option, and an unknown id is ignored.
            RepeatOption.values()
                    .find { o -> o.id == it.id }
                    ?.let {
                        notifyModeChanged(it.mode)
                    }
        }
    }

    private fun updateLabels(mode: RepeatMode) {
        val option = RepeatModeUtils.toRepeatOption(mode)

        // Before setRepeat, an interval of 1 is assumed, which gives the singular title.
        val interval = this.interval ?: 1
        modeView.text = option?.let { RepeatModeUtils.getTitleText(it, context, interval) } ?: ""
        // With showInfo off, the info view's text is never set.
        if (showInfo) {
            modeInfoView.text = option?.let { RepeatModeUtils.getInfoText(it, context, interval) } ?: ""
        }
    }
}
