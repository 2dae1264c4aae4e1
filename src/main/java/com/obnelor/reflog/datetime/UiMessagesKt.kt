/*
 * Shows transient messages: snackbars routed to a container view when one exists, and toasts built
 * from a custom layout with an optional icon. The resource-id overloads resolve their text and
 * delegate to the CharSequence versions.
 */
package com.obnelor.reflog.datetime

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.ui.util.dimen
import app.ui.util.show
import app.ui.util.textToString
import com.obnelor.reflog.widgets.SnackbarContainer
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.xiayihui.tools.R

fun View.showSnackbar(@StringRes stringRes: Int, length: Int = BaseTransientBottomBar.LENGTH_SHORT, action: SnackbarAction? = null) {
    val message = resources.getText(stringRes)
    showSnackbar(message, length, action)
}

fun View.showSnackbar(message: CharSequence, length: Int = BaseTransientBottomBar.LENGTH_SHORT, action: SnackbarAction? = null) {
    // A view that isn't itself a SnackbarContainer first searches its subtree for the
    // snackbar_container id and hands the message to that view, so the bar appears there instead
    // of on this view.
    if (this !is SnackbarContainer) {
        val snackbarContainer = findViewById<View>(R.id.snackbar_container)
        if (snackbarContainer != null) {
            snackbarContainer.showSnackbar(message, length, action)
            return
        }
    }

    val snackbar = Snackbar.make(this, message, length)
    if (action != null) {
        val label = action.label.textToString(snackbar.view.context)
        // Tapping the action dismisses the bar before running the callback; the label is resolved
        // with the snackbar view's own context.
        snackbar.setAction(label) {
            snackbar.dismiss()
            action.onTap.invoke()
        }
    }
    snackbar.show()
}

fun Context.showToast(@StringRes stringId: Int, @DrawableRes iconId: (Int) = 0, duration: Int = Toast.LENGTH_SHORT) {
    val message = getString(stringId)
    showToast(message, iconId, duration)
}

fun Context.showToast(message: CharSequence, @DrawableRes iconId: (Int) = 0, duration: Int = Toast.LENGTH_SHORT) {
    val view = LayoutInflater.from(this).inflate(R.layout.toast_layout, null)
    val messageView: TextView = view.findViewById(R.id.message)
    messageView.text = message

    val imageView = view.findViewById<ImageView>(R.id.image)
    // An iconId of 0 means no icon, so no image is set and the image view's visibility flag is
    // passed as false.
    if (iconId != 0) {
        imageView.setImageResource(iconId)
    }
    imageView.show(iconId != 0)

    val toast = Toast(this)
    toast.view = view
    val toastMessageBottomSpacing = dimen(R.dimen.toast_bottom_margin)
    // Anchored at bottom centre and lifted by the toast_bottom_margin dimension.
    toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, toastMessageBottomSpacing)
    toast.duration = duration
    toast.show()
}
