package com.obnelor.reflog.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.util.ColorUtils
import app.ui.util.DimensionUtils
import app.ui.util.UiText
import app.ui.util.textToString
import com.xiayihui.tools.R

/**
 * A row of mutually exclusive options (a segmented control). Tapping an option selects it and
 * runs its action; select() only marks an option, without running it.
 */
class OptionSelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    class Option(val key: String, val label: UiText, val onSelected: () -> Unit)

    private var options: List<Option> = emptyList()
    private var selectedKey: String? = null

    init {
        orientation = HORIZONTAL
    }

    fun setOptions(first: Option, vararg rest: Option) = setOptions(arrayOf(first, *rest))

    fun setOptions(options: Array<out Option>) {
        this.options = options.toList()
        removeAllViews()
        val pad = DimensionUtils.dpToPx(context, 12)
        for (option in options) {
            val view = TextView(context).apply {
                text = option.label.textToString(context)
                gravity = Gravity.CENTER
                setPadding(pad, pad, pad, pad)
                tag = option.key
                setOnClickListener {
                    select(option.key)
                    option.onSelected()
                }
            }
            addView(view, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        selectedKey?.let { select(it) }
    }

    fun select(key: String) {
        selectedKey = key
        val selectedColor = ColorUtils.resolveAttrColor(context, R.attr.colorSecondary)
        val normalColor = ColorUtils.resolveAttrColor(context, R.attr.primaryTextColor)
        for (i in 0 until childCount) {
            val child = getChildAt(i) as TextView
            val selected = child.tag == key
            child.isSelected = selected
            child.setTextColor(if (selected) selectedColor else normalColor)
        }
    }

    fun setSelected(key: String) = select(key)

    fun getSelected(): String? = selectedKey
}
