/*
 * Builds the bottom sheets for adding and editing checklist items, and hands each submission to a
 * caller callback. The sheet itself is passed along so the caller decides whether to dismiss it.
 * The create sheet clears its field only when the callback accepts the text, so several items can
 * be entered in a row. The update sheet prefills the title and reports any status or delete choice
 * as a ChecklistItemAction.
 */
package com.obnelor.reflog.features.checklist

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import app.ui.util.clearText
import app.ui.util.getTrimmedText
import app.ui.util.hideKeyboardForEditText
import app.ui.util.makeMultilineWithoutEnter
import app.ui.util.setOnEditorActions
import app.ui.util.show
import app.ui.util.showKeyboard
import app.ui.util.toEditable
import com.obnelor.reflog.datetime.withDelay
import com.obnelor.reflog.widgets.BottomSheetFactory
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.xiayihui.tools.R

internal class ChecklistSheets(private val context: Context) {

    fun showCreateItem(onCreate: (String, BottomSheetDialog) -> Boolean) {
        val sheet = BottomSheetFactory.create(context, R.layout.checklist_create_item_bottom_sheet_content)
        sheet.show()

        val editor: EditText? = sheet.findViewById(R.id.title)
        editor?.apply {
            makeMultilineWithoutEnter(5)

            // The keyboard is requested after a withDelay of 30 rather than at once, once the
            // sheet has been shown.
            withDelay(30) {
                showKeyboard(editor)
            }

            val submit: View? = sheet.findViewById(R.id.save_cta)
            submit?.setOnClickListener {
                // A true result means the title was accepted, so the field is emptied for the next
                // item. On false the text stays so it can be corrected.
                if (onCreate(editor.text.toString().trim(), sheet)) {
                    editor.clearText()
                }
            }

            // The Next IME action submits the same way as the save button.
            setOnEditorActions(arrayOf(EditorInfo.IME_ACTION_NEXT)) { textView, _ ->
                if (onCreate(textView.getTrimmedText(), sheet)) {
                    editor.clearText()
                }
            }
        }
    }

    fun showUpdateItem(title: String, isDone: Boolean, onUpdate: (String, ChecklistItemAction?, BottomSheetDialog) -> Unit) {
        val sheet = BottomSheetFactory.create(context, R.layout.checklist_update_item_bottom_sheet_content)

        val editor: EditText? = sheet.findViewById<EditText>(R.id.title)?.apply {
            makeMultilineWithoutEnter(5)
            setText(title.toEditable())
            // Puts the cursor at the end of the prefilled title.
            setSelection(title.length)

            setOnEditorActions(arrayOf(EditorInfo.IME_ACTION_DONE)) { textView, _ ->
                textView.hideKeyboardForEditText()
                // A null action means only the title changed.
                onUpdate(textView.getTrimmedText(), null, sheet)
            }
        }

        val save: ImageView? = sheet.findViewById(R.id.save_cta)
        save?.setOnClickListener {
            // If the title field is missing, an empty title is reported.
            onUpdate(editor?.getTrimmedText() ?: "", null, sheet)
        }

        val done: View? = sheet.findViewById(R.id.option_done)
        done?.apply {
            // Only one of the done and undone options shows, based on the item's current state.
            show(!isDone)
            setOnClickListener {
                onUpdate(editor?.getTrimmedText() ?: "", ChecklistItemAction.MARK_AS_DONE, sheet)
            }
        }

        val undone: View? = sheet.findViewById(R.id.option_undone)
        undone?.apply {
            show(isDone)
            setOnClickListener {
                onUpdate(editor?.getTrimmedText() ?: "", ChecklistItemAction.MARK_AS_INCOMPLETE, sheet)
            }
        }

        val delete: View? = sheet.findViewById(R.id.option_delete)
        delete?.setOnClickListener {
            // Delete reports an empty title instead of reading the field.
            onUpdate("", ChecklistItemAction.DELETE, sheet)
        }

        // Unlike the create sheet, this one is shown only after every listener is attached.
        sheet.show()
    }
}
