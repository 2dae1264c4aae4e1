package com.obnelor.reflog.widgets.picker

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import com.xiayihui.tools.R

/**
 * A dialog that lists options and lets the user pick one; the current option is checked. The
 * plain forms pick on tap and close; Builder lets the user try options (onClick) and confirms the
 * last one tried with OK. Every form returns the shown dialog.
 */
object ChipPicker {

    data class OptionItem(
        val id: Int,
        val title: String,
        @DrawableRes val iconRes: Int = 0,
        @ColorInt val tint: Int? = null,
    )

    /** The same picker, under the name OptionPicker some callers reach it by. */
    @JvmStatic
    val OptionPicker: ChipPicker
        get() = this

    private fun index(options: List<OptionItem>, selectedId: Int?): Int =
        options.indexOfFirst { it.id == selectedId }

    @JvmStatic
    fun show(context: Context, title: String, options: List<OptionItem>, selectedId: Int?, onSelected: (OptionItem) -> Unit): AlertDialog {
        val builder = AlertDialog.Builder(context)
        if (title.isNotEmpty()) builder.setTitle(title)
        builder.setSingleChoiceItems(options.map { it.title }.toTypedArray(), index(options, selectedId)) { dialog, which ->
            dialog.dismiss()
            onSelected(options[which])
        }
        return builder.show()
    }

    /**
     * fullHeight is how the caller would like the list laid out; a dialog list fits either way.
     */
    @JvmStatic
    fun show(context: Context, fullHeight: Boolean, title: String, options: List<OptionItem>, selectedId: Int?, onSelected: (OptionItem) -> Unit): AlertDialog =
        show(context, title, options, selectedId, onSelected)

    @JvmStatic
    fun showOptions(context: Context, fullHeight: Boolean, title: String, options: List<OptionItem>, selectedId: Int?, onSelected: (OptionItem) -> Unit): AlertDialog =
        show(context, title, options, selectedId, onSelected)

    @JvmStatic
    fun showOptional(context: Context, title: String, options: List<OptionItem>, selectedId: Int?, onSelected: (OptionItem) -> Unit): AlertDialog =
        show(context, title, options, selectedId, onSelected)

    @JvmStatic
    fun showOptionPicker(context: Context, title: String, options: List<OptionItem>, selectedId: Int?, onSelected: (OptionItem) -> Unit): AlertDialog =
        show(context, title, options, selectedId, onSelected)

    @JvmStatic
    fun showOptionListPicker(context: Context, title: String, options: List<OptionItem>, selectedId: Int?, onSelected: (OptionItem) -> Unit): AlertDialog =
        show(context, title, options, selectedId, onSelected)

    @JvmStatic
    fun create(context: Context, title: String, options: List<OptionItem>, selectedId: Int?, onSelected: (OptionItem) -> Unit): AlertDialog =
        show(context, title, options, selectedId, onSelected)

    class Builder(
        private val context: Context,
        private val onClick: (OptionItem) -> Unit,
        private val onSelected: (OptionItem?) -> Unit,
    ) {
        fun show(title: String, options: List<OptionItem>, selectedId: Int?): AlertDialog {
            var current: OptionItem? = options.firstOrNull { it.id == selectedId }
            val builder = AlertDialog.Builder(context)
            if (title.isNotEmpty()) builder.setTitle(title)
            builder.setSingleChoiceItems(options.map { it.title }.toTypedArray(), index(options, selectedId)) { _, which ->
                current = options[which]
                onClick(options[which])
            }
            builder.setPositiveButton(R.string.ui_dialog_ok) { _, _ -> onSelected(current) }
            builder.setNegativeButton(R.string.ui_dialog_cancel, null)
            return builder.show()
        }
    }
}
