/*
 * Helpers that hide or show the soft keyboard through InputMethodManager for an activity, a single
 * EditText, or a NestedScrollView while it scrolls. The remaining functions are aliases and
 * Java-facing wrappers for these.
 */
package app.ui.util

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.widget.NestedScrollView
import kotlin.math.abs

fun Activity.dismissKeyboard() {
    val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    val view = currentFocus
    // Nothing is hidden when no view has focus, because there is no window token to pass.
    if (view != null && manager.isAcceptingText) {
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

/**
 * Uses this field's own window token and does not check for focus or accepted text.
 */
fun EditText.dismissKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

fun NestedScrollView.dismissKeyboardOnScroll() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    // Setting this listener replaces any scroll listener already on the view.
    setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
        override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            // Only react to vertical scroll steps between 40 and 200 px
            val delta = abs(scrollY - oldScrollY)
            // A step from 100 to 150 (delta 50) hides the keyboard. A jump from 100 to 350 (delta
            // 250) or a step from 100 to 120 (delta 20) is ignored. Deltas of exactly 40 or 200
            // still hide it.
            if (delta > 200) return
            if (delta < 40) return
            v?.let {
                if (imm.isAcceptingText) {
                    imm.hideSoftInputFromWindow(it.windowToken, 0)
                }
            }
        }
    })
}

fun EditText.showKeyboard() {
    // Focus is taken first so that the input method has a focused view to attach to. SHOW_IMPLICIT
    // is only a request, and the system may decline it.
    requestFocus()
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun Activity.hideKeyboardInActivity() = dismissKeyboard()

@JvmName("hideKeyboardInActivityOf")
fun hideKeyboardInActivity(activity: Activity) = activity.dismissKeyboard()

fun EditText.hideKeyboard() = dismissKeyboard()

fun EditText.hideKeyboardForEditText() = dismissKeyboard()

@JvmName("hideKeyboardForEditTextOf")
fun hideKeyboardForEditText(editText: EditText) = editText.dismissKeyboard()

fun NestedScrollView.hideKeyboardOnScroll() = dismissKeyboardOnScroll()

@JvmName("showKeyboardOf")
fun showKeyboard(editText: EditText) = editText.showKeyboard()
