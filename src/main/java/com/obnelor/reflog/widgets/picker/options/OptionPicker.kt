/*
 * Forwards to widgets.picker.ChipPicker for callers in this package. It also aliases OptionItem at
 * file level, so those callers can name the type without importing the picker.
 */
package com.obnelor.reflog.widgets.picker.options

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.obnelor.reflog.widgets.picker.ChipPicker

/**
 * The option picker of widgets.picker.ChipPicker under the name some screens import.
 */
object OptionPicker {
    /**
     * Wraps the picker's OptionItem constructor with the same defaults.
     */
    @JvmStatic
    fun OptionItem(id: Int, title: String, iconRes: Int = 0, tint: Int? = null): ChipPicker.OptionItem =
        ChipPicker.OptionItem(id, title, iconRes, tint)

    /**
     * The dialog is dismissed before onSelected runs, so the callback sees it closed.
     */
    @JvmStatic
    fun show(context: Context, title: String, options: List<ChipPicker.OptionItem>, selectedId: Int?, onSelected: (ChipPicker.OptionItem) -> Unit): AlertDialog =
        ChipPicker.show(context, title, options, selectedId, onSelected)

    /**
     * Goes to the same plain show, so it is a tap-to-pick list with nothing extra.
     */
    @JvmStatic
    fun showOptional(context: Context, title: String, options: List<ChipPicker.OptionItem>, selectedId: Int?, onSelected: (ChipPicker.OptionItem) -> Unit): AlertDialog =
        ChipPicker.show(context, title, options, selectedId, onSelected)
}

/**
 * Lets callers here write OptionItem for ChipPicker.OptionItem.
 */
typealias OptionItem = ChipPicker.OptionItem
