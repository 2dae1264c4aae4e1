/*
 * Shows sheets and dialogs for picking, archiving and deleting board lists and for one board
 * setting, then hands the user's choice back through a callback. Both list pickers leave archived
 * lists out. bindSelectList fills a dialog the caller already created. The other functions create
 * their own sheet with BottomSheetFactory, TopSheetFactory or ChipPicker and show it.
 */
package com.obnelor.reflog.features.board

import android.content.Context
import android.graphics.Color
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.findViewTyped
import app.ui.util.setTintColor
import com.obnelor.reflog.base.adapters.CompositeAdapter
import com.obnelor.reflog.base.adapters.adapterDelegate
import com.obnelor.reflog.datetime.insertAt
import com.obnelor.reflog.settings.SharedPreferencesSettings
import com.obnelor.reflog.widgets.BottomSheetFactory
import com.obnelor.reflog.widgets.setClickListener
import com.obnelor.reflog.widgets.setText
import com.obnelor.reflog.widgets.topsheet.TopSheetFactory
import com.obnelor.reflog.widgets.picker.ChipPicker
import com.xiayihui.tools.R

/**
 * Binds list rows into the dialog's recycler view, and binds nothing if the dialog has no such
 * view. Only the name text takes the click, and the callback receives the dialog so the caller
 * decides whether to dismiss it.
 */
fun bindSelectList(dialog: AppCompatDialog, list: List<BoardList>, selectedId: String?, onListSelected: (BoardList, AppCompatDialog) -> Unit) {
    val recyclerView = dialog.findViewById<RecyclerView?>(R.id.recyclerview) ?: return
    val adapter = CompositeAdapter(listOf(
            adapterDelegate(R.layout.board_select_list_item_layout, BoardList::class) { view, items, position ->
                val item = items[position] as BoardList
                // A list without a color gets a transparent tint.
                view.findViewTyped<ImageView>(R.id.list_color).setTintColor(item.color ?: Color.TRANSPARENT)
                view.findViewById<TextView>(R.id.list_name).apply {
                    setOnClickListener { onListSelected(item, dialog) }
                    text = boardListLabel(item)
                }
                // Set on every bind, so a reused row does not keep an old selection.
                view.isSelected = item.id == selectedId
            }
    ))

    recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    recyclerView.adapter = adapter
    adapter.setItems(list.filter { !it.isArchived })
}

fun Context.showArchiveListInformation(list: BoardList, fullHeight: Boolean, onArchive: (BoardList) -> Unit) {
    val dialog = BottomSheetFactory.createSheet(this, R.layout.board_list_archive_info_content, fullHeight)
    dialog.setClickListener(R.id.archive_cta) {
        // The sheet is dismissed before onArchive runs, so it is already gone when the caller
        // reacts.
        dialog.dismiss()
        onArchive(list)
    }
    dialog.setText(R.id.list_name, list.title)
    dialog.show()
}

fun Context.showBoardListDeleteConfirmation(fullHeight: Boolean, onConfirmed: (deleteItems: Boolean) -> Unit) {
    val dialog = BottomSheetFactory.createSheet(this, R.layout.delete_board_list_confirmation_bottomsheet_content, fullHeight)

    // If the layout lacks this checkbox, the function returns before show, so no sheet appears and
    // onConfirmed is never called.
    val deleteItemsCheckBox = dialog.findViewById<AppCompatCheckBox?>(R.id.delete_items) ?: return

    dialog.setClickListener(R.id.delete_cta) {
        // Reads the checkbox at tap time, telling the caller whether the list's items should be
        // deleted as well.
        onConfirmed(deleteItemsCheckBox.isChecked)
        dialog.dismiss()
    }

    dialog.setClickListener(R.id.cancel_cta) {
        dialog.dismiss()
    }

    dialog.show()
}

fun Context.showBoardListSelectorOptions(lists: List<BoardList>, useBoardLabel: Boolean = false, showRemove: Boolean = true, selectedId: String? = null, onCreate: (() -> Unit)? = null, onSelected: (list: BoardList?) -> Unit) {
    // Shorthand that shows the selector with fullHeight set to false.
    showBoardListSelectorOptions(false, lists, useBoardLabel, showRemove, selectedId, onCreate, onSelected)
}

fun Context.showBoardListSelectorOptions(fullHeight: Boolean, lists: List<BoardList>, useBoardLabel: Boolean = false, showRemove: Boolean = true, selectedId: String? = null, onCreate: (() -> Unit)? = null, onSelected: (list: BoardList?) -> Unit) {
    val title = getString(R.string.board_generic_select_list)
    // Options are the unarchived lists sorted by title. Each option id is the hash of the list id,
    // and the tap handler below uses that hash to find the list again.
    var options = lists.filter { !it.isArchived }.sortedBy { it.title }.map {
        val name = if (useBoardLabel) {
            boardListLabel(it)
        } else {
            it.title
        }
        ChipPicker.OptionItem(it.id.hashCode(), name, R.drawable.secondary_text_color_circle_12dp, it.color ?: Color.TRANSPARENT)
    }

    // Option id -1 removes the selection, option id 0 creates a new list
    if (selectedId != null || showRemove) {
        options = options.insertAt(ChipPicker.OptionItem(-1, getString(R.string.cta_remove), R.drawable.ic_menu_close_theme_24dp), 0)
    }
    if (onCreate != null) {
        options = options.insertAt(ChipPicker.OptionItem(0, getString(R.string.board_generic_create_list), R.drawable.ic_add_black_24dp))
    }

    // The hash of selectedId marks the current list in the picker, matching the option ids built
    // above.
    ChipPicker.OptionPicker.showOptions(this, fullHeight, title, options, selectedId?.hashCode()) { item ->
        when(item.id) {
            -1 -> onSelected(null)
            0 -> onCreate?.invoke()
            else -> lists.find { it.id.hashCode() == item.id }?.let { onSelected(it) }
        }

    }
}

fun Context.showBoardSettings() {
    val dialog = TopSheetFactory.create(this, R.layout.board_settings_sheet_layout)
    val allPageConfig = dialog.findViewById<CheckBox>(R.id.all_projects_config)
    allPageConfig?.apply {
        // The checkbox starts from the stored preference, and each click stores its new checked
        // state.
        isChecked = SharedPreferencesSettings.instance.isBoardConfigAllPageDefault()
        setOnClickListener {
            SharedPreferencesSettings.instance.setAllPageDefault(isChecked)
        }
    }
    dialog.show()
}
