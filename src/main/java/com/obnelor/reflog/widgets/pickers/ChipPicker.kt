/*
 * Forwards each call without change to widgets.picker.ChipPicker, so items, selection and
 * dismissal follow that picker's tap-to-pick rules.
 */
package com.obnelor.reflog.widgets.pickers

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.obnelor.reflog.widgets.picker.ChipPicker as Picker

/**
 * widgets.picker.ChipPicker under the package name some screens import.
 */
object ChipPicker {
    /**
     * Takes the same four arguments as the picker's OptionItem and passes them straight through.
     */
    @JvmStatic
    fun OptionItem(id: Int, title: String, iconRes: Int = 0, tint: Int? = null): Picker.OptionItem =
        Picker.OptionItem(id, title, iconRes, tint)

    /**
     * Hands back the picker object itself.
     */
    @JvmStatic
    val OptionPicker: Picker
        get() = Picker

    @JvmStatic
    fun show(context: Context, title: String, options: List<Picker.OptionItem>, selectedId: Int?, onSelected: (Picker.OptionItem) -> Unit): AlertDialog =
        Picker.show(context, title, options, selectedId, onSelected)

    /**
     * Shows the dialog now, the same as show.
     */
    @JvmStatic
    fun create(context: Context, title: String, options: List<Picker.OptionItem>, selectedId: Int?, onSelected: (Picker.OptionItem) -> Unit): AlertDialog =
        Picker.show(context, title, options, selectedId, onSelected)
}
