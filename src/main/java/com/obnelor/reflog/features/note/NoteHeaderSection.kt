/*
 * Shows the stored note's creation day above the editor, and rebinds on every state change once
 * the state is initialized. The header is hidden unless the editor is in edit mode with a stored
 * note. A layout without the view gets nothing bound.
 */
package com.obnelor.reflog.features.note

import android.view.View
import android.widget.TextView
import app.ui.util.show
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.BaseViewModel
import com.obnelor.reflog.datetime.DateFormatter
import com.xiayihui.tools.R

/**
 * The line above the editor of a stored note: the day it was created.
 */
class NoteHeaderSection(viewModel: BaseViewModel<NoteState>, fragment: BaseFragment, root: View) {

    private val headerView: TextView? = root.findViewById(R.id.note_header)

    init {
        viewModel.observeState(fragment.viewLifecycleOwner) { state ->
            if (state != null && state.initialized) {
                bind(state)
            }
        }
    }

    private fun bind(state: NoteState) {
        val header = headerView ?: return
        val stored = state.original
        // The text is set whenever a stored note exists, even while the header is hidden.
        header.show(state.mode == NoteMode.EDIT && stored != null)
        if (stored != null) {
            // Only the local date of created is shown, as a short month date, not the time.
            header.text = header.context.getString(R.string.note_created_on,
                    DateFormatter.getInstance().formatShortMonthDate(stored.created.toLocalDate()))
        }
    }
}
