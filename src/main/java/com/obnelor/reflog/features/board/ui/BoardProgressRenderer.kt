/*
 * Renders a BoardListProgress into a progress bar and a set of count labels, hiding each label
 * when its count is zero. renderProgress sets the bar and then delegates to renderProgressTexts,
 * which can also be called on its own for the labels.
 */
package com.obnelor.reflog.features.board.ui

import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.widget.TextView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.obnelor.reflog.features.board.BoardListProgress
import com.obnelor.reflog.widgets.WarnStateTextView
import app.ui.util.show

fun BoardListProgress.renderProgress(bar: RoundCornerProgressBar,
                                     drafts: TextView,
                                     rtask: TextView,
                                     notes: TextView,
                                     overdue: WarnStateTextView,
                                     percent: TextView) {

    bar.setProgress(progressPercent)
    // The bar, the percent label and the completed/total label all hide when totalCount is 0.
    bar.show(totalCount > 0)
    renderProgressTexts(drafts, rtask, notes, overdue, percent)
}

fun BoardListProgress.renderProgressTexts(drafts: TextView,
                                       rtask: TextView,
                                       notes: TextView,
                                       overdue: WarnStateTextView,
                                       percent: TextView) {

    percent.show(totalCount > 0)
    drafts.text = String.format("%d/%d", completedCount, totalCount)
    drafts.show(totalCount > 0)

    rtask.text = rtaskCount.toString()
    rtask.show(rtaskCount > 0)

    notes.text = noteCount.toString()
    notes.show(noteCount > 0)

    overdue.text = overdueCount.toString()
    overdue.show(overdueCount > 0)
    overdue.setWarn(overdueCount > 0)

    // For progressPercent 40 the text is "40%", with only the trailing percent sign shrunk to 0.64
    // of the text size.
    val ps = SpannableString("${progressPercent}%")
    ps.setSpan(RelativeSizeSpan(0.64f), ps.length - 1, ps.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    percent.text = ps
}

fun RoundCornerProgressBar.resetProgressBar() {
    // Animation is off only for the jump to zero, so the reset is immediate while later
    // setProgress calls animate again.
    disableAnimation()
    setProgress(0)
    enableAnimation()
}
