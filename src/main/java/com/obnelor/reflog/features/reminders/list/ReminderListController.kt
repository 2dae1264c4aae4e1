/*
 * Shows reminders in a RecyclerView through a composite adapter with four row kinds: reminder
 * rows, a battery-optimization row, an ended-section header and a free-quota banner. Callers first
 * call buildItems to split reminders into active and ended groups, then pass that list with
 * scheduled times to updateItems. updateItems stores the times before handing the items to the
 * adapter, so bindItem can read them. The layout is fixed at construction: two columns in
 * landscape, where only reminder rows share a line, or one column with a divider whose predicate
 * flags header rows. Clicks, toggles and upgrades leave through the constructor callbacks.
 */
package com.obnelor.reflog.features.reminders.list

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.findViewTyped
import app.ui.util.isLandscape
import app.ui.util.setVisible
import app.ui.util.show
import com.obnelor.reflog.base.adapter.CompositeAdapter
import com.obnelor.reflog.base.adapter.DelegateAdapters
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.datetime.addSkippableDivider
import com.obnelor.reflog.features.purchases.widgets.FreeQuotaContent
import com.obnelor.reflog.features.purchases.widgets.FreeQuotaMessageComponent
import com.obnelor.reflog.features.reminders.Reminder
import com.obnelor.reflog.features.reminders.getDisplayText
import com.obnelor.reflog.features.reminders.getEndTimeText
import com.obnelor.reflog.features.reminders.showBatteryOptimizationBottomSheet
import com.obnelor.reflog.features.tags.BadgeFlexView
import com.obnelor.reflog.features.timeline.getTimeText
import com.xiayihui.tools.R
import org.threeten.bp.ZonedDateTime

class ReminderListController(
    private val context: Context,
    recyclerView: RecyclerView,
    private val toggleEnabled: Boolean = true,
    private val openReminder: (Reminder, Int) -> Unit,
    private val toggleReminder: (Reminder) -> Unit = NoOpReminderAction,
    private val onUpgrade: () -> Unit = NoOpUpgradeAction
) {

    /**
     * Shared by the ended-section header row and by the scheduled label of any reminder judged
     * expired in bindItem.
     */
    private val expiredText = context.getString(R.string.generic_ended)
    private val dateFormatter = DateFormatter.getInstance()

    /**
     * Each delegate pairs a row layout and an item class with the function that binds that row.
     */
    private val adapter = CompositeAdapter(
        listOf(
            DelegateAdapters.create(R.layout.reminder_list_item_layout, Reminder::class, ::bindItem),
            DelegateAdapters.create(
                R.layout.reminder_battery_optimization_item_layout,
                ReminderListHolder::class,
                { view, list, pos -> bindKnowMore(view, list[pos] as ReminderListHolder) }),
            DelegateAdapters.create(
                R.layout.common_note_adapter_header_item_layout,
                ReminderListSingleton::class,
                { view, list, pos -> setExpiredText(view, list[pos] as ReminderListSingleton) }
            ),
            DelegateAdapters.create(
                R.layout.free_quota_component_for_content_use,
                FreeQuotaContent::class,
                { view, list, pos -> showFreeQuota(view, list[pos] as FreeQuotaContent) }
            )
        )
    )

    init {
        if (context.isLandscape) {
            val layoutManager = GridLayoutManager(context, 2)
            // Reminders take one of the two columns, and every other row spans both: a header at
            // position 3 gets span 2.
            layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val item = adapter.getItem(position)
                    return if (item is Reminder) {
                        1
                    } else {
                        2
                    }
                }
            })
            recyclerView.layoutManager = layoutManager
        } else {
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.addSkippableDivider(1) { position ->
                adapter.getItem(position) is ReminderListSingleton
            }
        }
        recyclerView.adapter = adapter
    }

    /**
     * Stays null until updateItems runs. While it is null, every reminder shows no scheduled label
     * and is never treated as expired.
     */
    private var scheduledTimes: Map<String, ZonedDateTime>? = null

    private fun bindItem(view: View, list: List<Any>, position: Int) {
        val reminder = list[position] as Reminder
        view.findViewById<TextView>(R.id.reminder_type).text = reminder.getDisplayText(view.context)
        view.findViewById<TextView>(R.id.reminder_time).text = getTimeText(reminder.secondsOfDay)
        view.findViewById<TextView>(R.id.reminder_title).text = reminder.title

        val endTimeView = view.findViewTyped<TextView>(R.id.end_time)
        endTimeView.show(reminder.endTimestamp != null)
        endTimeView.text = reminder.getEndTimeText(view.context)

        val scheduledTime = scheduledTimes?.get(reminder.reminderId)
        // Expired here means the reminder ends before its next scheduled time, not before now. For
        // example, a reminder ending today at 18:00 with its next run tomorrow at 08:00 is expired
        // here, although buildItems at noon still lists it as active.
        val isExpired = scheduledTime != null && reminder.endTimestamp?.let { it < scheduledTime } == true

        val toggle = view.findViewById<SwitchCompat>(R.id.toggle)
        if (toggleEnabled) {
            toggle.isChecked = reminder.enabled
            // The listener is set again on every bind because rows are recycled, so each click
            // acts on the reminder bound last.
            toggle.setOnClickListener {
                toggleReminder(reminder)
            }
            toggle.show(!isExpired)
        } else {
            toggle.show(false)
        }

        val scheduled = view.findViewById<TextView>(R.id.reminder_scheduled)
        // Three cases apply: no scheduled time gives an empty label, an expired reminder gets the
        // ended text, and otherwise the label shows the scheduled day as relative text.
        val scheduledText = if (scheduledTime == null) {
            ""
        } else if (isExpired) {
            expiredText
        } else {
            scheduled.context.run {
                getString(
                        R.string.reminder_scheduled_time,
                        dateFormatter.formatRelativeDay(view.context, scheduledTime.toLocalDate())
                )
            }
        }

        // The label is hidden when it is blank or the reminder is disabled, even if a scheduled
        // time exists.
        scheduled.setVisible(!scheduledText.isBlank() && reminder.enabled)
        scheduled.text = scheduledText

        // Position is captured at bind time and passed with the reminder to openReminder.
        view.setOnClickListener {
            openReminder(reminder, position)
        }

        val tagsView = view.findViewById<BadgeFlexView>(R.id.tags_container)
        // Tags are bound in name order through a sorted copy, so reminder.tags keeps its own
        // order.
        tagsView.bindTags(reminder.tags.sortedWith(MiniTagNameComparator()))
        tagsView.show(reminder.tags.isNotEmpty())
    }

    private fun bindKnowMore(view: View, holder: ReminderListHolder) {
        // Opens the battery optimization sheet from the controller's context, not the row view's.
        view.findViewById<View>(R.id.know_more_cta).setOnClickListener {
            context.showBatteryOptimizationBottomSheet()
        }
    }

    private fun setExpiredText(view: View, singleton: ReminderListSingleton) {
        (view as TextView).text = expiredText
    }

    private fun showFreeQuota(view: View, quota: FreeQuotaContent) {
        (view as FreeQuotaMessageComponent).bindContent(quota) {
            // Forwards the banner's upgrade action to the onUpgrade callback.
            onUpgrade()
        }
    }

    /**
     * Reminders with no end timestamp count as active. Active reminders come first, sorted by
     * title, followed by a header and the ended reminders only if any exist. For example, A (no
     * end), B (ended yesterday) and C (ends tomorrow) give [A, C, header, B]. Battery and quota
     * rows are never added here.
     */
    fun buildItems(reminders: List<Reminder>): List<Any> {
        val now = ZonedDateTime.now()
        val items = mutableListOf<Any>()

        val active = mutableListOf<Reminder>()
        val expired = mutableListOf<Reminder>()

        reminders.forEach {
            // The comparison with now is strict, so a reminder ending exactly now is still active.
            if (it.endTimestamp != null && it.endTimestamp < now) {
                expired.add(it)
            } else {
                active.add(it)
            }
        }

        items.addAll(active.sortedWith(ReminderTitleComparator()))

        if (!expired.isEmpty()) {
            items.add(ReminderListSingleton.INSTANCE)
            items.addAll(expired.sortedWith(ReminderTitleSortComparator()))
        }

        return items
    }

    fun updateItems(scheduleTime: Map<String, ZonedDateTime>, items: List<Any>) {
        // The times must be stored before setItems, so that the rows bound by the new items read
        // the new map.
        scheduledTimes = scheduleTime
        adapter.setItems(items)
    }

}
