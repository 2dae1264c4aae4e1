/*
 * Shows up to three reminder rows under a header and an add button, all inflated from one layout.
 * setReminders must run before the add controls do anything, because it stores the base time and
 * count that they use. Row view holders are created on demand and reused, never removed, and
 * unused rows are hidden. Row events and add requests go through onAction to the helper, and they
 * are dropped while helper is null.
 */
package com.obnelor.reflog.features.reminders.relative

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.util.findView
import app.ui.util.setVisible
import app.ui.util.setVisibleOrInvisible
import com.obnelor.reflog.base.actions.Action
import com.xiayihui.tools.R
import org.threeten.bp.LocalTime

class RelativeRemindersComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Grows to the largest reminder count seen so far; index i holds the row for reminder i.
     */
    private val items = mutableListOf<RelativeReminderViewHolder>()
    /**
     * Every row is given this lambda, so events reach whichever helper is set when they happen,
     * not the one set when the row was created.
     */
    private val onAction: (Action) -> Unit = { helper?.handleAction(it) }
    /**
     * Null until setReminders runs; onAddClicked does nothing while it is null.
     */
    private var baseTime: LocalTime? = null
    private var reminderCount: Int = 0

    var helper: RelativeRemindersHelper? = null

    private val header: TextView
    private val addCta: View
    private val remindersContainer: LinearLayout

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.task_reminder_component_layout, this, true)
        header = findView(R.id.header)
        addCta = findView(R.id.add_cta)
        remindersContainer = findView(R.id.reminders_container)

        header.setOnClickListener { onAddClicked() }
        addCta.setOnClickListener { onAddClicked() }
    }

    fun setReminders(reminders: List<RelativeReminder>, baseTime: LocalTime) {
        this.baseTime = baseTime
        reminderCount = reminders.size
        // All rows are hidden first, so rows left over from a longer earlier list stay hidden,
        // e.g. going from 3 reminders to 1 shows only row 0.
        ensureItemCount(reminders.size)

        reminders.forEachIndexed { index, relativeReminder ->
            items.getOrNull(index)?.let {
                it.itemView.setVisible(true)
                it.bind(relativeReminder, baseTime)
            }
        }

        if (reminders.isEmpty()) {
            remindersContainer.setVisible(false)
            addCta.setVisible(false)
            header.setText(R.string.note_add_reminder_cta)
            header.setVisible(true)
        } else {
            remindersContainer.setVisible(true)
            // The add button shows only while there are fewer than three; at 3 it is hidden, and
            // onAddClicked also refuses.
            addCta.setVisible(reminderCount < 3)
            header.setVisible(false)
            // Only the first row's icon is made visible here.
            items.getOrNull(0)?.iconView?.setVisibleOrInvisible(true)
        }
    }

    private fun onAddClicked() {
        baseTime?.let {
            if (reminderCount < 3) {
                // The action carries the base time and the current count, e.g. 2 when two
                // reminders are shown.
                onAction(RelativeReminderAction.AddReminder(it, reminderCount))
            }
        }
    }

    private fun ensureItemCount(size: Int) {
        while (items.size < size) {
            addItemView()
        }

        items.forEach {
            it.itemView.setVisible(false)
        }
    }

    private fun addItemView() {
        val view = RelativeReminderViewHolder(context, remindersContainer, onAction)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Each row fills the width and wraps its height.
        remindersContainer.addView(view.itemView, params)
        items.add(view)
        remindersContainer.requestLayout()
    }
}
