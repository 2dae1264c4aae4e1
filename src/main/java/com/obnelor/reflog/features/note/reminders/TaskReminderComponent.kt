/*
 * A vertical layout listing a task's reminders with one pooled SingleReminderView per reminder,
 * plus a header and an add button that both request a new reminder. Adding does nothing until
 * setReminders has stored a base time and type. setReminders also grows the row pool, hides every
 * row, then shows and binds one row per reminder. Row actions and add requests go through one
 * dispatcher to helper, and are dropped while helper is null. With no reminders only the header
 * prompt shows. Otherwise the list shows, and the add button stays visible while there are fewer
 * than three reminders.
 */
package com.obnelor.reflog.features.note.reminders

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.util.findView
import app.ui.util.setVisible
import app.ui.util.show
import com.obnelor.reflog.base.actions.Action
import com.xiayihui.tools.R
import org.threeten.bp.ZonedDateTime

class TaskReminderComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var helper: ReminderActionHandler? = null

    /**
     * Rows are reused across calls and never removed, so the pool only grows.
     */
    private val reminderViews = ArrayList<SingleReminderView>()

    private var baseTime: ZonedDateTime? = null
    private var option: ReminderType? = null
    private var reminderCount = 0

    private val header: TextView
    private val addCta: View
    private val remindersContainer: LinearLayout

    init {
        orientation = VERTICAL

        LayoutInflater.from(context).inflate(R.layout.task_reminder_component_layout, this, true)

        header = findView(this, R.id.header)
        addCta = findView(this, R.id.add_cta)
        remindersContainer = findView(this, R.id.reminders_container)

        header.setOnClickListener { dispatchAddReminder() }
        addCta.setOnClickListener { dispatchAddReminder() }
    }

    /**
     * This is initialised after the init block, but the listeners set there only use it on click,
     * when it already exists.
     */
    private val dispatcher: (Action) -> Unit = { action ->
        helper?.handleAction(action)
    }

    private fun dispatchAddReminder() {
        // A task holds at most three reminders.
        if (baseTime != null && option != null && reminderCount < 3) {
            dispatcher(ReminderAction.AddReminder(baseTime!!, option!!, reminderCount))
        }
    }

    /**
     * With three pooled rows and a total of one, no row is added and all three are hidden;
     * setReminders then shows only the first.
     */
    private fun ensureViewCount(total: Int) {
        while (reminderViews.size < total) {
            addReminderView()
        }

        reminderViews.forEach {
            show(it.view, false)
        }
    }

    private fun addReminderView() {
        val singleView = SingleReminderView(context, remindersContainer, dispatcher)
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        remindersContainer.addView(singleView.view, lp)
        reminderViews.add(singleView)
    }

    fun setReminders(reminders: List<SingleRelativeReminder>, baseTime: ZonedDateTime, option: ReminderType) {
        this.baseTime = baseTime
        this.option = option

        this.reminderCount = reminders.size

        ensureViewCount(reminders.size)

        reminders.forEachIndexed { position, reminder ->
            reminderViews.getOrNull(position)?.let {
                val state = SingleReminderState(true, reminder, baseTime, option)
                show(it.view, true)
                it.bind(state)
            }
        }

        if (reminders.isEmpty()) {
            show(remindersContainer, false)
            show(addCta, false)
            header.setText(R.string.note_add_reminder_cta)
            show(header, true)
        } else {
            show(remindersContainer, true)
            // Two reminders leave the add button visible and three hide it, which matches the
            // limit in dispatchAddReminder.
            show(addCta, reminderCount < 3)
            show(header, false)

            // Only the first row shows the icon; the other rows keep the icon hidden from
            // construction.
            reminderViews.getOrNull(0)?.let {
                it.icon.setVisible(true)
            }
        }

    }
}
