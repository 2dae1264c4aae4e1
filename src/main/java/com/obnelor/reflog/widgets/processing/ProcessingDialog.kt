/*
 * Turns a view model's ProcessingEvents into a modal progress dialog. attach subscribes once and
 * registers the subscription with the fragment. A Started event shows the dialog, and a Finished
 * event hides it and toasts any message. The instance holds at most one dialog at a time, and hide
 * resets it so the next Started can build a fresh one.
 */
package com.obnelor.reflog.widgets.processing

import android.app.Dialog
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.ui.util.textToString
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.BaseViewModel

/**
 * A non-cancelable progress dialog driven by the ProcessingEvents of a view model. The
 * subscription ends with the fragment's view.
 */
class ProcessingDialog {

    /**
     * Null whenever no dialog is up; show and hide keep it in step with the screen.
     */
    private var dialog: Dialog? = null

    fun attach(fragment: BaseFragment, viewModel: BaseViewModel<*>) {
        // Handing the subscription to the fragment lets the fragment end it.
        fragment.addSubscription(viewModel.subscribe { event ->
            when (event) {
                is ProcessingEvent.ProcessingStarted -> show(fragment)
                is ProcessingEvent.ProcessingFinished -> {
                    // Hidden before the toast, so the message is not shown under the progress
                    // dialog.
                    hide()
                    // A null message shows no toast, and neither does a fragment without a
                    // context.
                    event.message?.let { message ->
                        fragment.context?.let { Toast.makeText(it, message.textToString(it), Toast.LENGTH_LONG).show() }
                    }
                }
            }
        })
    }

    fun bind(fragment: BaseFragment, viewModel: BaseViewModel<*>) = attach(fragment, viewModel)

    fun bindTo(fragment: BaseFragment, viewModel: BaseViewModel<*>) = attach(fragment, viewModel)

    private fun show(fragment: BaseFragment) {
        // Repeated Started events do not stack dialogs, and nothing is shown when canShowUi is
        // false.
        if (dialog?.isShowing == true || !fragment.canShowUi()) return
        val context = fragment.requireContext()
        // Not cancelable, so only a Finished event or hide closes it.
        dialog = AlertDialog.Builder(context)
            .setView(ProgressBar(context).apply { isIndeterminate = true })
            .setCancelable(false)
            .show()
    }

    fun hide() {
        dialog?.dismiss()
        // Cleared so the isShowing guard in show lets a later Started event build a new dialog.
        dialog = null
    }

    fun dismiss() = hide()
}
