/*
 * Wraps a progress card layout: it looks up the bar, count labels, optional divider and
 * completed-items button once, then renders a BoardListProgress into them through renderProgress.
 * Tapping either the button or the whole container calls showCompletedItems. Visibility is set
 * either directly by bind from the progress data or by setVisibleAnimated.
 */
package com.obnelor.reflog.features.board.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.obnelor.reflog.features.board.BoardListProgress
import com.obnelor.reflog.widgets.WarnStateTextView
import app.ui.util.animateIn
import app.ui.util.animateOut
import app.ui.util.findView
import app.ui.util.show
import com.xiayihui.tools.R

class BoardProgressView(private val container: ViewGroup,
                        showCompletedItems: () -> Unit) {

    private val progressBar: RoundCornerProgressBar = container.findViewById(R.id.progress_bar)
    private val draftsCount = container.findViewById<TextView>(R.id.draft_count)
    private val rtaskCount = container.findViewById<TextView>(R.id.rtask_count)
    private val notesCount: TextView = container.findView(R.id.notes_count)
    private val overdueCount = container.findViewById<WarnStateTextView>(R.id.overdue_count)
    private val percentCount = container.findViewById<TextView>(R.id.progress_count)
    /**
     * Nullable because the layout may not contain a divider; when it is absent, bind skips it.
     */
    private val progressDivider: View? = container.findViewById(R.id.progress_divider)
    private val completedItemsCta = container.findViewById<View>(R.id.completed_items_cta)

    init {
        completedItemsCta.setOnClickListener {
            showCompletedItems()
        }

        container.setOnClickListener {
            showCompletedItems()
        }
    }

    fun hide() {
        setVisibleAnimated(visible = false, animate = false)
    }

    fun bind(progress: BoardListProgress) {
        progress.renderProgress(progressBar, draftsCount, rtaskCount, notesCount, overdueCount, percentCount)
        val shouldShow = progress.shouldShow
        // The container and divider follow shouldShow, while the completed-items button depends
        // only on totalCount being above zero.
        container.show(shouldShow)
        completedItemsCta.show(progress.totalCount > 0)
        progressDivider?.let {
            it.show(shouldShow)
        }
    }

    fun resetProgress() {
        progressBar.resetProgressBar()
    }

    fun setVisibleAnimated(visible: Boolean, animate: Boolean) {
        // Without animation the container toggles immediately; otherwise it runs animateIn or
        // animateOut with no completion action.
        if (!animate) {
            container.show(visible)
            return
        }

        if (visible) {
            container.animateIn()
        } else {
            container.animateOut(action = {})
        }
    }
}
