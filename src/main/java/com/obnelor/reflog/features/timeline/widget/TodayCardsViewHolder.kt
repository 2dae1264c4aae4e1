/*
 * Shows the header row of today's summary as three count cards: remaining today, overdue and
 * unplanned. Card click targets are wired once in init. bind then either hides the whole container
 * or fills each card's count and label from the summary, and a tapped card passes its screen to
 * openPath.
 */
package com.obnelor.reflog.features.timeline.widget

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import app.router.Screen
import app.ui.util.findViewTyped
import app.ui.util.onNewTagValue
import app.ui.util.show
import com.obnelor.reflog.datetime.nonZeroOrNull
import com.obnelor.reflog.features.note.unplanned.UnfinishedTasksScreen
import com.obnelor.reflog.features.note.unplanned.UnplannedScreen
import com.obnelor.reflog.features.timeline.TimelineItem
import com.xiayihui.tools.R

class TodayCardsViewHolder(parent: ViewGroup, private val openPath: (Screen<*>) -> Unit): TimelineViewHolder(parent.inflate(R.layout.timeline_today_item_layout)) {
    private val countCardsContainer = itemView.findViewTyped<View>(R.id.count_cards_container)

    init {
        // Passing null leaves the remaining-today card without a click listener, so only the
        // overdue and unplanned cards navigate.
        bindClick(R.id.today_remaining, null)
        bindClick(R.id.overdue, UnfinishedTasksScreen())
        bindClick(R.id.unplanned, UnplannedScreen())
    }

    /**
     * A fixed label is used because there is only one cards header row.
     */
    override fun label(): String = "today_cards"

    private fun bindCount(@IdRes viewId: Int, @StringRes stringRes: Int, count: String?) {
        val content = countCardsContainer.findViewTyped<View>(viewId)

        content.findViewTyped<TextView>(R.id.card_count).onNewTagValue("count", count) { textView, s ->
            textView.text = s ?: ""
        }

        // A string resource id that is null or zero clears the label instead of calling setText.
        content.findViewTyped<TextView>(R.id.card_content).onNewTagValue("content", stringRes) { textView, i ->
            i?.nonZeroOrNull()?.let {
                textView.setText(it)
            }?: run {
                textView.text = ""
            }
        }
    }

    private fun bindClick(@IdRes viewId: Int, path: Screen<*>?) {
        val content = countCardsContainer.findViewTyped<View>(viewId)

        if (path != null) {
            content.setOnClickListener {
                openPath(path)
            }
        }
    }

    override fun bind(item: TimelineItem, selected: Boolean) {
        // An item that is not a HeaderItem returns early without touching the container's
        // visibility.
        val todayCell = (item as? TimelineItem.HeaderItem ?: return).summary
        // A missing summary, or a total of 0 or less, hides all three cards. Example: a total of 0
        // hides them, and a total of 3 shows them.
        if (todayCell == null || todayCell.total() <= 0) {
            countCardsContainer.show(false)
            return
        }

        countCardsContainer.show(true)

        (todayCell.todayRemaining() to R.string.timeline_card_today_remaining).let {
            // Each count is turned into text here. Example: 2 tasks remaining today shows "2" on
            // the remaining card.
            bindCount(R.id.today_remaining, it.second, it.first.toString())
        }

        bindCount(R.id.overdue, R.string.timeline_card_overdue, todayCell.overdue().toString())
        bindCount(R.id.unplanned, R.string.timeline_card_unplanned, todayCell.unplanned().toString())

    }
}
