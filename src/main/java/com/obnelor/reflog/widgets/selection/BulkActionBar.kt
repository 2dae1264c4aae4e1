package com.obnelor.reflog.widgets.selection

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.ui.util.show
import com.obnelor.reflog.widgets.picker.options.OptionItem
import com.obnelor.reflog.widgets.picker.options.OptionPicker
import com.xiayihui.tools.R

/**
 * Shows up to three actions as icons. Any further actions go into an option picker opened from the
 * more button.
 */
class BulkActionBar(private val context: Context, container: ViewGroup, private val onSelectAll: () -> Unit, private val onAction: (SelectionAction) -> Unit) {
    private val firstActionView: ImageView = container.findViewById(R.id.action_1)
    private val secondActionView: ImageView = container.findViewById(R.id.action_2)
    private val thirdActionView: ImageView = container.findViewById(R.id.action_3)
    private val moreActionView: ImageView = container.findViewById(R.id.action_more)
    private val selectAllView: View = container.findViewById(R.id.select_all)

    private var actions: List<SelectionAction> = listOf()

    init {
        firstActionView.setOnClickListener {
            invokeActionAt(1)
        }

        secondActionView.setOnClickListener {
            invokeActionAt(2)
        }

        thirdActionView.setOnClickListener {
            invokeActionAt(3)
        }

        moreActionView.setOnClickListener {
            showOverflowOptions()
        }

        selectAllView.setOnClickListener {
            onSelectAll()
        }
    }

    /**
     * Slots are 1-based, so slot 1 maps to actions[0]. A slot with no action does nothing.
     */
    private fun invokeActionAt(at: Int) {
        val action = actions.getOrNull(at - 1)
        action?.let { onAction(it) }
    }

    private fun bindActionView(view: ImageView, action: SelectionAction?) {
        view.show(action != null)
        if (action != null) {
            val title = view.context.getString(action.title)
            view.contentDescription = title
            // tooltipText needs API 26 (O). Older versions get only the content description.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                view.tooltipText = title
            }
            view.setImageResource(action.iconRes)
        }
    }

    private fun showOverflowOptions() {
        // The overflow holds only actions past the third, so with three or fewer there is nothing
        // to show.
        if (actions.isEmpty() || actions.size <= 3) {
            return
        }

        val extraActions = actions.subList(3, actions.size)
        // Option ids index into extraActions, not actions. With five actions, id 0 is actions[3]
        // and id 1 is actions[4].
        val options = extraActions.mapIndexed { idx, action ->
            OptionItem(
                    id = idx,
                    title = context.getString(action.title),
                    iconRes = action.iconRes
            )
        }

        OptionPicker.show(
                context,
                "",
                options,
                null
        ) {
            val action = extraActions.getOrNull(it.id)
            action?.let(onAction)
        }
    }

    fun setActions(actions: List<SelectionAction>) {
        this.actions = actions
        // More is visible only when a fourth action exists. bindActionView hides any slot that has
        // no action.
        moreActionView.show(actions.isNotEmpty() && actions.size > 3)
        bindActionView(firstActionView, actions.getOrNull(0))
        bindActionView(secondActionView, actions.getOrNull(1))
        bindActionView(thirdActionView, actions.getOrNull(2))
    }
}
