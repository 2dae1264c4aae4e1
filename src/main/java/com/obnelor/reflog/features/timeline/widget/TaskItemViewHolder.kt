/*
 * Drives a task row's check mark and title from a completed flag stored as a tag property on the
 * views. A tap on the check view, or on the optional extra area, flips that flag through
 * setCompleted and then calls updateTaskStatus.
 */
package com.obnelor.reflog.features.timeline.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import app.ui.util.AnimationHelpers
import app.ui.util.getTagProperty
import app.ui.util.setStrikeThrough
import app.ui.util.updateTagProperty
import com.xiayihui.tools.R

class TaskItemViewHolder(itemView: View, checkable: Boolean, private val updateTaskStatus: () -> Unit) {
    private val checkView: ImageView = itemView.findViewById(R.id.check)

    /**
     * Nullable because the layout may lack this view; then only the check view toggles.
     */
    private val checkExtraView: View? = itemView.findViewById(R.id.check_extra)

    private val titleView: TextView = itemView.findViewById(R.id.title)

    init {
        checkView.setOnClickListener {
            toggleCompleted()
        }

        checkExtraView?.setOnClickListener {
            toggleCompleted()
        }
    }

    private fun toggleCompleted() {
        val current = checkView.getTagProperty("completed")
        // Until setCompleted has stored a flag the tag is not a Boolean, so nothing flips, but
        // updateTaskStatus below still runs.
        if (current is Boolean) {
            // Only a change from false to true restarts the check animation.
            if (!current) {
                AnimationHelpers.resetAnimation(checkView)
            }
            setCompleted(!current)
        }

        updateTaskStatus()
    }

    fun setCompleted(completed: Boolean) {
        checkView.updateTagProperty("completed", completed, { view, prev, current ->
            if (current == true) {
                view.setImageResource(R.drawable.ic_checkbox_circle_theme_24dp)
            } else {
                view.setImageDrawable(null)
            }
        })

        // When completed, the title is struck through, drawn at 0.8 alpha and uses the secondary
        // style; otherwise it gets full alpha and the normal style.
        titleView.updateTagProperty("completed", completed, { view, prev, curr ->
            view.setStrikeThrough(curr == true)
            if (curr == true) {
                titleView.alpha = 0.8f
                TextViewCompat.setTextAppearance(titleView, R.style.TimelineHeaderText_Secondary)
            } else {
                titleView.alpha = 1f
                TextViewCompat.setTextAppearance(titleView, R.style.TimelineHeaderText)
            }
        })
    }
}
