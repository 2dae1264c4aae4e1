/*
 * Shows a bottom sheet for one board list where its title, color and sort order can be edited and
 * list-wide actions can be picked. The sheet stores no data itself: every choice goes out through
 * the three constructor callbacks, and it never dismisses the dialog itself. Edits are shown by
 * rebinding the sheet with a changed copy of the list, and boundList carries that copy between the
 * sort and color pickers.
 */
package com.obnelor.reflog.features.board.ui

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import app.ui.util.show
import app.ui.util.toEditable
import com.obnelor.reflog.features.board.BoardList
import com.obnelor.reflog.features.board.SortOrder
import com.obnelor.reflog.features.board.sortOrderFromId
import com.obnelor.reflog.features.board.sortOrderLabel
import com.obnelor.reflog.features.tags.color.ColorPickerDialog
import com.obnelor.reflog.features.tags.color.TagColorBinder
import com.obnelor.reflog.widgets.BottomSheetFactory
import com.obnelor.reflog.widgets.BottomSheetViews
import com.obnelor.reflog.widgets.picker.ChipPicker
import com.obnelor.reflog.widgets.topsheet.TopSheetDialog
import com.xiayihui.tools.R

class ListOptionsSheet(
    private val onAction: (BoardList, OperationResult, AppCompatDialog) -> Unit,
    private val onUpdate: (String, String, Int?, AppCompatDialog) -> Unit,
    private val onSortList: (String, SortOrder) -> Unit
) {
    // The list most recently bound to the sheet, including any sort change made there.
    private var boundList: BoardList? = null
    /**
     * This can run many times on one dialog. Each run replaces the click listeners and refreshes
     * the color, sort label and option visibility from the given list.
     */
    private fun bindOptions(dialog: AppCompatDialog, list: BoardList) {
        boundList = list
        dialog.findViewById<View>(R.id.sort_container)?.setOnClickListener {
            showSortPicker(dialog.context, dialog is TopSheetDialog, list.id, list.sortOrder) { id, sort ->
                onSortList(id, sort)
                // Rebinding with a copy that carries the new sort updates the label. Because later
                // color picks copy boundList, they keep this sort.
                bindOptions(dialog, list.copy(sortOrder = sort))
            }
        }

        dialog.findViewById<ImageView>(R.id.list_color)?.let {
            TagColorBinder.bindColor(it, list.color)
        }

        dialog.findViewById<TextView>(R.id.sort_order)?.setText(sortOrderLabel(list.sortOrder, dialog.context))

        dialog.findViewById<View>(R.id.option_delete)?.setOnClickListener { onAction(list, OperationResult.DELETE, dialog) }

        dialog.findViewById<View>(R.id.option_archive)?.let {
            it.show(!list.isArchived)
            it.setOnClickListener { onAction(list, OperationResult.ARCHIVE, dialog) }
        }

        dialog.findViewById<View>(R.id.option_unarchive)?.let {
            it.show(list.isArchived)
            it.setOnClickListener { onAction(list, OperationResult.UNARCHIVE, dialog) }
        }

        dialog.findViewById<View>(R.id.option_select_multiple)?.let {
            // Select-multiple needs at least two items and move-all at least one, so a list with
            // one item shows only move-all and an empty list shows neither.
            it.show(list.count > 1)
            it.setOnClickListener { onAction(list, OperationResult.SELECT_MULTIPLE, dialog) }
        }

        dialog.findViewById<View>(R.id.option_move_items)?.let {
            it.show(list.count > 0)
            it.setOnClickListener {
                onAction(list, OperationResult.MOVE_ALL, dialog)
            }
        }
    }

    /**
     * isSmartUi is true when the dialog is a TopSheetDialog.
     */
    private fun showSortPicker(context: Context, isSmartUi: Boolean, id: String, currentSort: SortOrder, onSortOrderChange: (String, SortOrder) -> Unit) {
        // The picker offers this fixed set of seven orders in this order, and the current sort's
        // id marks the preselected chip.
        val sorts = listOf(
            SortOrder.DUE_DATE_ASC,
            SortOrder.DUE_DATE_DESC,
            SortOrder.CREATED_ASC,
            SortOrder.CREATED_DESC,
            SortOrder.PRIORITY_DESC,
            SortOrder.ALPHABET_ASC,
            SortOrder.MANUAL
        )

        val options = sorts.map { sort ->
            ChipPicker.OptionItem(sort.id, sortOrderLabel(sort, context))
        }

        ChipPicker.OptionPicker.show(context, isSmartUi,
            context.getString(R.string.list_sort_order_select_title),
            options, currentSort.id) {
            // The picked chip's id is mapped back through sortOrderFromId, while the list id
            // captured when the picker opened is passed along unchanged.
            onSortOrderChange(id, sortOrderFromId(it.id))
        }
    }

    fun show(context: Context, list: BoardList) {
        // Holds the color picked in this sheet until it is saved
        var updatedList = list

        val dialog = BottomSheetFactory.create(context, R.layout.board_list_details_bottom_sheet_content, true)
        dialog.show()

        dialog.findViewById<EditText>(R.id.title)?.let { title ->
            title.setText(list.title.toEditable())
            title.setSelection(list.title.length)

            dialog.findViewById<View>(R.id.save_cta)?.setOnClickListener {

                val t = title.text.toString().trim()
                // The check compares against the list the sheet opened with, so a blank title
                // never saves. For example, "Groceries " trims to an unchanged "Groceries" and
                // saves only if a new color was picked.
                if (t.isNotBlank() && (t != list.title || updatedList.color != list.color)) {
                    onUpdate(list.id, title.text.toString().trim(), updatedList.color, dialog)
                }
            }
        }

        BottomSheetViews.setOnClick(dialog, R.id.list_color) {
            val colorDialog = ColorPickerDialog(context) {
                // Each pick copies the latest bound list and replaces its color, so only the latest
                // color is kept.
                val current = boundList?.takeIf { bound -> bound.id == list.id } ?: list
                // Color.parseColor turns the picker's color string into an int and throws
                // IllegalArgumentException for a string it cannot parse.
                val newList = current.copy(color = android.graphics.Color.parseColor(it))
                bindOptions(dialog, newList)
                updatedList = newList
            }
            colorDialog.show()
        }

        // This first bind fills the color, sort and option rows and records the opened list as
        // boundList, which the color picker falls back to.
        bindOptions(dialog, list)
    }
}
