/*
 * Binds one note or task draft onto a board card, showing its title, description, checklist
 * summary, reminder and repeat icons, priority, tags and due date. `bind` stores the draft in
 * `selectedDraft`. The card's click listener and the check widget's callback both read that field,
 * so taps do nothing until `bind` has run. Tapping the check widget can play a sound and then
 * passes the draft to `toggleStatus` after a short delay. Several conditions on text length,
 * checklist, priority and tags are combined to decide whether the extra check view is shown.
 */
package com.obnelor.reflog.features.board

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.xiayihui.tools.R
import app.ui.util.findView
import app.ui.util.setVisible
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.datetime.DateFormatter
import com.obnelor.reflog.features.checklist.ChecklistFormatter
import com.obnelor.reflog.features.note.Note2
import com.obnelor.reflog.features.note.NoteStatus
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.tags.BadgeFlexView
import com.obnelor.reflog.features.timeline.widget.TaskItemViewHolder
import com.obnelor.reflog.priority.Priority
import com.obnelor.reflog.priority.bindPriority
import com.obnelor.reflog.sound.SoundPoolManager
import com.obnelor.reflog.widgets.WarnStateTextView
import org.threeten.bp.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BoardDraftViewHolder(
        itemView: View,
        private val openDraft: (Note2) -> Unit,
        private val toggleStatus: (Note2) -> Unit,
        private val openTag: (MiniTag) -> Unit
) {
    /**
     * Replaced on every `bind`; the click and check handlers do nothing while it is still null.
     */
    private var selectedDraft: Note2? = null

    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val descriptionView: TextView = itemView.findViewById(R.id.description)
    private val metadataView: WarnStateTextView = itemView.findViewById(R.id.metadata)
    private val priorityView: WarnStateTextView = itemView.findViewById(R.id.priority)
    private val tagsContainer: BadgeFlexView = itemView.findViewById(R.id.tags_container)
    private val reminderView: ImageView = itemView.findViewById(R.id.reminder)
    private val repeatingView: ImageView = itemView.findViewById(R.id.repeating)
    /**
     * Nullable because it is looked up with `findViewById` into a nullable type, so `bind` touches
     * it only through a safe call.
     */
    private val bgSelectView: View? = itemView.findViewById(R.id.bg_select_view)

    private val noteIconView: View = itemView.findView(R.id.note_icon)
    private val checkView: View = itemView.findView(R.id.check)
    private val checkExtraView: View = itemView.findView(R.id.check_extra)
    /**
     * Check taps on this widget are routed to `updateTaskStatus`, which works on whatever draft
     * was bound last.
     */
    private val selectionWidget = TaskItemViewHolder(itemView, true) {
        updateTaskStatus()
    }

    private val dueDateView: WarnStateTextView = itemView.findViewById(R.id.due_date)
    /**
     * Template with two integer placeholders separated by a slash, handed to `ChecklistFormatter`
     * for the checklist summary.
     */
    private val dateFormat = "%d/%d"
    /**
     * Read once when the holder is created, so overdue checks compare against that day even if the
     * holder is still bound after midnight.
     */
    private val today = LocalDate.now()

    init {
        tagsContainer.tagCallback = { tag, _ ->
            openTag(tag)
        }

        itemView.setOnClickListener {
            selectedDraft?.let {
                openDraft(it)
            }
        }
    }

    /**
     * The sound plays only for a task that is not yet DONE. The toggle runs 300 ms later on the
     * main thread in `GlobalScope`, so it is not cancelled when the view is recycled.
     */
    private fun updateTaskStatus() {
        selectedDraft?.let { note ->
            if (note.type == NoteType.TASK && note.taskStatus != NoteStatus.DONE) {
                SoundPoolManager.getSoundManager().playTaskSound()
            }

            GlobalScope.launch(Dispatchers.Main) {
                delay(300)
                toggleStatus(note)
            }
        }
    }

    /**
     * Only `isDueSoon == true` shows the selection background; both false and null hide it.
     */
    fun bind(draft: Note2, isDueSoon: Boolean?) {
        selectedDraft = draft
        bgSelectView?.setVisible(isDueSoon == true)

        // True when the text is short. For example, an empty description with a 29-character title
        // gives true, and a 30-character title gives false. An empty title with a 59-character
        // description also gives true.
        var metadataState = (draft.title.isEmpty() && draft.description.isEmpty()) ||
                (draft.description.isEmpty() && draft.title.length < 30) ||
                (draft.title.isEmpty() && draft.description.length < 60)


        titleView.text = draft.title
        titleView.setVisible(draft.title.isNotBlank())

        descriptionView.text = draft.description
        descriptionView.setVisible(draft.description.isNotBlank())

        val metadata = ChecklistFormatter.format(draft.checklist, dateFormat)
        metadataView.text = metadata
        metadataView.setVisible(metadata.isNotEmpty())
        metadataView.setWarn(false)

        // Any non-empty checklist summary clears the short-text state.
        metadataState = metadataState && metadata.isEmpty()

        reminderView.setVisible(draft.reminders.isNotEmpty())
        repeatingView.setVisible(!draft.repeatingTaskId.isNullOrEmpty())

        bindPriority(priorityView, draft.priority)
        priorityView.setWarn(draft.priority.value >= Priority.HIGH.value)

        tagsContainer.bindTags(draft.tags.toList())

        // The state survives only with no priority and no tags. It then hides `checkExtraView` for
        // tasks.
        metadataState = metadataState && (draft.priority == Priority.UNPRIORITZED) && draft.tags.isEmpty()

        // Plain `let`, not `?.let`, so this block also runs for a missing date and hides the due
        // date view. The warn state and text are set only when a date exists.
        draft.timestamp?.date.let {
            dueDateView.setVisible(it != null)
            it?.let {
                // Warns only for pending tasks dated before `today`; a task due today is not
                // flagged.
                dueDateView.setWarn(draft.type == NoteType.TASK && draft.taskStatus == NoteStatus.PENDING && it < today)
                dueDateView.text = DateFormatter.getInstance().formatShortMonthDate(it)
            }
        }

        val isTask = draft.type == NoteType.TASK
        // Notes skip `setCompleted`. Their check view is hidden below, so stale state from an
        // earlier binding does not show.
        if (isTask) {
            selectionWidget.setCompleted(draft.taskStatus == NoteStatus.DONE)
        }

        noteIconView.setVisible(!isTask)
        checkView.setVisible(isTask)
        checkExtraView.setVisible(isTask && !metadataState)
    }
}
