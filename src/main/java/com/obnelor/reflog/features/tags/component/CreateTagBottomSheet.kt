/*
 * Shows a bottom sheet for creating a new tag or editing an existing one, and leaves saving to a
 * subclass through onSave. show inflates the sheet, stores the title, color and error views, and
 * wires the color picker and the save button. It then calls initialize to load the tag into state
 * before the dialog appears. state is an immutable snapshot that only setState replaces, and each
 * replacement redraws the color swatch.
 */
package com.obnelor.reflog.features.tags.component

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.ui.util.animateVisibility
import app.ui.util.getTrimmedText
import app.ui.util.showKeyboard
import app.ui.util.toEditable
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.datetime.withDelay
import com.obnelor.reflog.features.tags.color.ColorPickerDialog
import com.obnelor.reflog.features.tags.color.TagColorBinder
import com.obnelor.reflog.widgets.BottomSheetFactory
import com.obnelor.reflog.widgets.BottomSheetViews
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.xiayihui.tools.R

abstract class TagBottomSheet(private val context: Context) {

  data class State(val initialized: Boolean = false, val tag: MiniTag? = null, val color: String? = null)

  private lateinit var titleView: EditText
  private lateinit var tagColorView: ImageView
  private lateinit var errorView: TextView

  private var state = State()

  protected fun show(tag: MiniTag?) {
    val bottomSheet = BottomSheetFactory.create(context, R.layout.create_tag_bottom_sheet_container)

    with(bottomSheet) {
      // The lateinit views are assigned here, so submit, refreshColor and showError can only run
      // after show has been called; each !! throws if the layout lacks that id.
      titleView = findViewById<EditText>(R.id.title)!!
      tagColorView = findViewById<ImageView>(R.id.tag_color)!!
      errorView = findViewById<TextView>(R.id.error_view)!!

      // A null tag means a new tag is being created; any other tag gets the detail-screen header.
      val title = context.getString(if (tag == null) {
        R.string.create_tag
      } else {
        R.string.tag_detail_screen_title
      })

      BottomSheetViews.setText(this, R.id.sheet_header, title)

      BottomSheetViews.setClickListener(this, R.id.tag_color) {
        // A picked color replaces only the color in state, and setState redraws the swatch at
        // once.
        ColorPickerDialog(context) {
          setState(state.copy(color = it))
        }.show()
      }

      BottomSheetViews.setClickListener(this, R.id.create_cta) {
        submit(this)
      }

      // Runs after both listeners are wired and before the dialog is shown.
      initialize(tag)

      show()
    }
  }

  private fun submit(bottomSheet: BottomSheetDialog) {
    val title = titleView.getTrimmedText().trim()
    // A title that is empty or only whitespace never reaches onSave; the sheet stays open and
    // shows the error.
    if (title.isBlank()) {
      showError(R.string.save_tag_error_empty_title)
      return
    }

    onSave(state, title, bottomSheet)
  }

  /**
   * state.tag is null when creating, and state.color may be null if no color was chosen or loaded.
   */
  abstract fun onSave(state: State, title: String, bottomSheet: BottomSheetDialog)

  private fun initialize(tag: MiniTag?) {
    if (tag == null) {
      // The keyboard opens only when creating, 30 ms after the sheet is built.
      withDelay(30) {
        titleView.showKeyboard()
      }
    }

    // Setting initialized in the same copy lets refreshColor draw the tag's existing color right
    // away.
    setState(state.copy(
        initialized = true,
        tag = tag,
        color = tag?.color
    ))

    tag?.let {
      titleView.text = it.name.toEditable()
    }
  }

  private fun refreshColor() {
    // Stops the swatch from being drawn before initialize has loaded the tag.
    if (!state.initialized) {
      return
    }

    TagColorBinder.setColor(tagColorView, state.color)
  }

  private fun setState(newState: State) {
    state = newState
    refreshColor()
  }

  // Shows the error, then hides it again after three seconds.
  protected fun showError(stringRes: Int) {
    errorView.setText(stringRes)
    errorView.animateVisibility(View.VISIBLE) {
      withDelay(3000) {
        errorView.animateVisibility(View.INVISIBLE)
      }
    }
  }
}
