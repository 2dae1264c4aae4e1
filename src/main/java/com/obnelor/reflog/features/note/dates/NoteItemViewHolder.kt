/*
 * Binds one ListItem into a row showing a title, a description, a flex row of small metadata
 * chips, a list color marker and tags. The chips are inflated once during construction, in a fixed
 * order: date, repetition, reminder, priority, checklist and list name. Each bind then sets their
 * text, warn state and visibility, and hides the chip container when none of them shows. The last
 * bound item is kept so the row's click listener can pass it to openNote, and the class is open so
 * subclasses can extend bind.
 */
package com.obnelor.reflog.features.note.dates

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ui.util.find
import app.ui.util.hasVisibleChild
import app.ui.util.setDrawableTintColor
import app.ui.util.show
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.datetime.daysBetween
import com.obnelor.reflog.datetime.orZero
import com.obnelor.reflog.features.board.boardBadgeColor
import com.obnelor.reflog.features.checklist.ChecklistFormatter
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.note.grouping.OverdueText
import com.obnelor.reflog.features.timeline.widget.TagsViewHolder
import com.obnelor.reflog.priority.Priority
import com.obnelor.reflog.priority.PriorityUtils
import com.obnelor.reflog.widgets.FlexView
import com.obnelor.reflog.widgets.WarnStateTextView
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate

open class NoteItemViewHolder(
    private val itemView: ViewGroup,
    openTag: (MiniTag) -> Unit,
    private val openNote: (ListItem) -> Unit
) {
    /**
     * Null until the first bind, so clicks before that do nothing.
     */
    private var item: ListItem? = null

    private val titleView: TextView = itemView.find(R.id.title)
    private val descriptionView: TextView = itemView.find(R.id.description)

    private val metadataContainer: FlexView = itemView.findViewById(R.id.metadata_container)
    private val tagsView = TagsViewHolder(itemView) { openTag(it) }
    private val boardMarker: View = itemView.find(R.id.board_marker)

    /**
     * Property initializers run top to bottom, so this declaration order is the order the chips
     * are added to metadataContainer.
     */
    private val dateView = addTextMetadata(metadataContainer, R.id.date, R.drawable.ic_access_time_secondary_12dp)
    private val repetitionView = addImageMetadata(metadataContainer, R.id.repetition, R.drawable.ic_repeat_secondary_12dp)
    private val reminderView = addImageMetadata(metadataContainer, R.id.reminder_value, R.drawable.ic_bell_outline_secondary_12dp)
    private val priorityView = addTextMetadata(metadataContainer, R.id.priority, R.drawable.ic_menu_priority_secondary_12dp)
    private val checklistView = addTextMetadata(metadataContainer, R.id.checklist, R.drawable.ic_progress_check_secondary_12dp)
    private val listNameView = addTextMetadata(metadataContainer, R.id.list_name, R.drawable.secondary_text_color_circle_12dp)

    init {
        itemView.setOnClickListener {
            item?.let { item -> openNote(item) }
        }
    }

    /**
     * Inflates with attachToRoot false, so the chip joins the container only through addChildView.
     */
    private fun addImageMetadata(parent: FlexView, id: Int, drawable: Int): ImageView {
        return (LayoutInflater.from(parent.context).inflate(R.layout.timeline_image_metadata_item_layout, parent, false) as ImageView).apply {
            this.id = id
            setImageResource(drawable)
            parent.addChildView(this)
        }
    }

    /**
     * Like addImageMetadata but for a text chip, with the icon set as a start compound drawable so
     * it follows layout direction.
     */
    private fun addTextMetadata(parent: FlexView, id: Int, drawable: Int): WarnStateTextView {
        return (LayoutInflater.from(parent.context).inflate(R.layout.timeline_metadata_item_layout, parent, false) as WarnStateTextView).apply {
            this.id = id
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, 0, 0, 0)
            parent.addChildView(this)
        }
    }

    /**
     * Visibility of every view is set on each call, shown or hidden, so a reused row keeps nothing
     * visible from its previous item.
     */
    open fun bind(item: ListItem) {
        this.item = item

        titleView.text = item.title

        titleView.show(!item.title.isNullOrBlank())
        descriptionView.maxLines = 5
        descriptionView.text = item.description
        descriptionView.show(!item.description.isNullOrBlank())

        priorityView.text = PriorityUtils.label(item.priority, priorityView.context)
        // Hidden for Priority.UNPRIORITZED, and the warn styling comes from
        // PriorityUtils.isWarning.
        priorityView.show(item.priority != Priority.UNPRIORITZED)
        priorityView.setWarn(PriorityUtils.isWarning(item.priority))

        checklistView.text = ChecklistFormatter.format(item.checklist, "%d/%d")
        // A null checklist gives a total of zero through orZero, which hides the chip, and this
        // chip is never put in warn state.
        checklistView.show(item.checklist?.total.orZero() > 0)
        checklistView.setWarn(false)

        val today = LocalDate.now()

        // Shown only with a boardItem, and its text joins the relative day, the time if set and an
        // overdue label, with bullets between them.
        dateView.show(item.boardItem != null)
        item.boardItem?.let { boardItem ->
            val dateText = DateFormatter.getInstance().run {
                StringBuilder().apply {
                    append(formatRelativeDay(itemView.context, boardItem.date))

                    if (boardItem.time != null) {
                        append(" \u2022 ")
                        append(formatTime(boardItem.time))
                    }

                    // Pending tasks dated before today get an overdue label
                    if (item.type == NoteType.TASK
                            && item.status == NoteStatus.PENDING
                            && boardItem.date < today) {
                        // The day count goes to overdueLabel, and an empty label adds nothing, not
                        // even the bullet.
                        val delta = today.daysBetween(boardItem.date).toInt()
                        val label = OverdueText.overdueLabel(dateView.context, delta)
                        if (label.isNotEmpty()) {
                            append(" \u2022 ")
                            append(label)
                        }
                    }
                }
            }

            dateView.text = dateText
            // This is broader than the overdue label: any task that is not completed and is dated
            // before LocalDate.now() warns, not just PENDING ones.
            dateView.setWarn(
                    item.type == NoteType.TASK
                        && !item.isCompleted()
                        && boardItem.date < LocalDate.now())
        } ?: run {
            // Clearing warn state and text keeps a reused row from showing the previous item's
            // date.
            dateView.setWarn(false)
            dateView.text = ""
        }

        val listName = item.list?.name
        val hasListName = !listName.isNullOrBlank()
        listNameView.show(hasListName)
        listNameView.text = listName.orEmpty()

        // The tint is applied only when the chip is visible.
        if (hasListName) {
            listNameView.setDrawableTintColor(boardBadgeColor(item.list, listNameView.context))
        }

        repetitionView.show(item.repeating)
        reminderView.show(item.hasReminder)

        val listColor = item.list?.color
        if (listColor != null) {
            boardMarker.show(true)
            // Color.parseColor throws IllegalArgumentException on an unparseable string, so
            // list.color has to be a valid color string here.
            boardMarker.setBackgroundColor(Color.parseColor(listColor))
        } else {
            boardMarker.show(false)
        }
        // Runs after every chip's visibility is set, so the container collapses when no chip is
        // visible.
        metadataContainer.show(metadataContainer.hasVisibleChild())

        tagsView.setTags(item.tags)
    }
}
