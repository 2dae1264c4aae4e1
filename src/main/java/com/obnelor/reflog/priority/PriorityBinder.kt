/*
 * Connects a priority TextView to a view model. State updates are mapped to a Priority through
 * unmap and rendered. A click opens PriorityDialog, and the chosen value is dispatched as
 * UpdatePriority. The next state update then renders the result.
 */
package com.obnelor.reflog.priority

import android.widget.TextView
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.BaseViewModel
import com.xiayihui.tools.R

class PriorityBinder<STATE>(private val unmap: (STATE) -> Priority) {
    /**
     * Holds the last rendered priority so the dialog opens with it preselected. It stays
     * UNPRIORITZED until the first render.
     */
    private var currentPriority: Priority = Priority.UNPRIORITZED

    private var fragment: BaseFragment? = null
    private var priorityView: TextView? = null

    private fun render(model: STATE) {
        // Rendering does nothing until bind has set both the view and the fragment.
        val view = priorityView ?: return
        val fragment = fragment ?: return

        val priority = unmap(model)
        currentPriority = priority

        if (priority == Priority.UNPRIORITZED) {
            view.setText(R.string.draft_priority_cta)
        } else {
            view.text = fragment.getString(R.string.priority_placeholder, fragment.getString(priority.tag))
        }
    }

    fun bind(fragment: BaseFragment, view: TextView, viewModel: BaseViewModel<STATE>) {
        this.fragment = fragment
        this.priorityView = view
        view.setOnClickListener {
            fragment.apply {
                PriorityDialog.show(requireContext(), currentPriority) {
                    viewModel.dispatch(PriorityAction.UpdatePriority(it))
                }
            }
        }

        // Observation is tied to the fragment's view lifecycle, and null states are skipped.
        viewModel.observeState(fragment.viewLifecycleOwner) {
            it?.run {
                render(it)
            }
        }
    }
}
