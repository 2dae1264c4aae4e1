/*
 * Switch a TextView between bold of its current typeface and the default typeface at normal
 * weight.
 */
package app.ui.text

import android.graphics.Typeface
import android.widget.TextView

fun TextView.bold() {
    this.setTypeface(typeface, Typeface.BOLD)
}

fun TextView.regular() {
    this.setTypeface(null, Typeface.NORMAL)
}

fun TextView.setBold() = bold()

fun TextView.setRegular() = regular()
