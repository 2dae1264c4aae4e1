package com.obnelor.reflog.widgets

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.util.ColorUtils
import app.ui.util.DimensionUtils
import app.ui.util.UiText
import app.ui.util.show
import app.ui.util.textToString
import com.xiayihui.tools.R

/**
 * A list row: icon, title, optional subtitle and a small dot at the end that marks something new.
 */
class SimpleListItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val iconView = ImageView(context)
    private val titleView = TextView(context)
    private val subtitleView = TextView(context)
    private val dotView = ImageView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val pad = DimensionUtils.dpToPx(context, 16)
        setPadding(pad, pad / 2, pad, pad / 2)
        val texts = LinearLayout(context).apply {
            orientation = VERTICAL
            addView(titleView)
            addView(subtitleView)
        }
        addView(iconView, LayoutParams(DimensionUtils.dpToPx(context, 24), DimensionUtils.dpToPx(context, 24)).apply { marginEnd = pad })
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        val dotSize = DimensionUtils.dpToPx(context, 8)
        dotView.setImageDrawable(GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(ColorUtils.resolveAttrColor(context, R.attr.colorSecondary))
        })
        addView(dotView, LayoutParams(dotSize, dotSize))
        dotView.show(false)
        isClickable = true
    }

    fun setContent(icon: Int?, title: UiText?, subtitle: UiText?) {
        if (icon != null && icon != 0) iconView.setImageResource(icon) else iconView.setImageDrawable(null)
        iconView.show(icon != null && icon != 0)
        titleView.text = title?.textToString(context) ?: ""
        val sub = subtitle?.textToString(context) ?: ""
        subtitleView.text = sub
        subtitleView.show(sub.isNotBlank())
    }

    fun setDotVisible(visible: Boolean) {
        dotView.show(visible)
    }
}
