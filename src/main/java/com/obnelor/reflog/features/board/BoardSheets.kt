/*
 * Builds bottom sheets for creating a board list and for choosing one. Both entry points go
 * through setupCreateList, which runs in one of two modes. In add-on mode it only wires an add-on
 * button to onAddOn. In create mode it wires a color picker, a title field and a save button that
 * pass the trimmed title and chosen color to onCreate. Each mode needs its callback to be
 * non-null, and a missing one raises a RuntimeException at call time. The sheet itself is handed
 * to each callback, so the caller decides when to dismiss it.
 */
package com.obnelor.reflog.features.board

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDialog
import app.ui.util.show
import app.ui.util.showKeyboard
import app.ui.util.visible
import com.obnelor.reflog.datetime.withDelay
import com.obnelor.reflog.features.tags.color.ColorPickerDialog
import com.obnelor.reflog.features.tags.color.TagColorBinder
import com.obnelor.reflog.widgets.BottomSheetFactory
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.xiayihui.tools.R

class BoardSheets(
    private val context: Context,
    private val onCreate: ((title: String, color: String, sheet: BottomSheetDialog) -> Unit)?,
    private val onAddOn: ((sheet: BottomSheetDialog) -> Unit)?
) {

    /**
     * Missing views are skipped by the safe calls.
     */
    private fun hideCreateListHeaders(sheet: BottomSheetDialog) {
        sheet.findViewById<View>(R.id.create_list_header)?.show(false)
        sheet.findViewById<View>(R.id.create_list_container)?.show(false)
    }

    private fun setupCreateList(
        sheet: BottomSheetDialog,
        shouldShowAddOn: Boolean,
        requestFocus: Boolean,
        onCreate: (title: String, color: String, sheet: BottomSheetDialog) -> Unit
    ) {
        // Add-on mode returns early, so the color, title and save views are never wired.
        if (shouldShowAddOn) {
            if (onAddOn == null) {
                throw RuntimeException("create list called with add on required, but onAddOn callback is null")
            }
            hideCreateListHeaders(sheet)

            val addOnCta = sheet.findViewById<View>(R.id.create_add_on_cta)
            addOnCta?.visible(true)
            addOnCta?.setOnClickListener {
                onAddOn.invoke(sheet)
            }
            // The header becomes visible again while the list container stays hidden.
            sheet.findViewById<View>(R.id.create_list_header)?.visible(true)

            return
        }

        // The starting color is random. This var is captured by both the picker callback and the
        // save listener, so saving sends the latest pick.
        var color = TagColorBinder.getColors().random()

        sheet.findViewById<ImageView>(R.id.list_color)?.let { colorView ->
            TagColorBinder.bindColor(colorView, color)

            colorView.setOnClickListener {
                ColorPickerDialog(context) {
                    color = it
                    TagColorBinder.bindColor(colorView, it)
                }.show()
            }
        }

        sheet.findViewById<EditText>(R.id.title)?.let { title ->
            if (requestFocus) {
                // Only showCreateList passes true here. showSelectList passes false, so its title
                // field does not pop up the keyboard.
                withDelay(30) {
                    title.showKeyboard()
                }
            }

            sheet.findViewById<View>(R.id.save_cta)?.setOnClickListener {
                // No emptiness check is made here: a blank title arrives at onCreate as an empty
                // string.
                onCreate(title.text.toString().trim(), color, sheet)
            }
        }
    }

    fun showCreateList(shouldShowAddOn: Boolean) {
        if (onCreate == null) {
            throw RuntimeException("showCreateList called but onCreate callback is null")
        }

        BottomSheetFactory.create(context, R.layout.board_create_list_bottom_sheet_content)
            .also {
                // The sheet is shown before it is wired up here, while showSelectList wires its
                // list before showing.
                it.show()
                setupCreateList(it, shouldShowAddOn, true, onCreate)
            }
    }

    fun showSelectList(
        lists: List<BoardList2>,
        selectedList: String?,
        onSelect: (BoardList2, AppCompatDialog) -> Unit,
        canAdd: Boolean
    ) {
        BottomSheetFactory.create(context, R.layout.board_select_list_bottom_sheet_content)
            .also {
                // A non-cancelable sheet must be closed by the caller, typically from onSelect.
                it.setCancelable(false)
                bindSelectList(it, lists, selectedList, onSelect)

                hideCreateListHeaders(it)
                it.findViewById<View>(R.id.divider)?.show(false)
                it.show()

                // Throws when canAdd is true and onCreate is null; add-on mode never uses onCreate.
                if (canAdd && onCreate == null) {
                    throw RuntimeException("showSelectList called with canAdd=true, but onCreate callback is null")
                }
                // The mode is the inverse of canAdd. For example, canAdd=false gives
                // shouldShowAddOn=true, which shows the add-on button and requires onAddOn.
                // canAdd=true gives create mode with onCreate.
                setupCreateList(it, !canAdd, false, onCreate ?: { _, _, _ -> })
            }
    }

}
