/*
 * A horizontal row showing a name and a value, inflated from horizontal_value_view_layout into
 * itself. The name comes from the itemName attribute and the value is set from code.
 */
package com.obnelor.reflog.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.util.resolveAttrDrawableForView
import com.obnelor.reflog.Styleable
import com.xiayihui.tools.R

class HorizontalValueView
@JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView
    private val valueView: TextView

    init {
        orientation = HORIZONTAL

        LayoutInflater
                .from(context)
                .inflate(R.layout.horizontal_value_view_layout, this, true)

        // selectableItemBackground gives touch feedback when the row is tapped.
        background = resolveAttrDrawableForView(this, android.R.attr.selectableItemBackground)
        gravity = Gravity.CENTER_VERTICAL

        titleView = findViewById(R.id.item_name)
        valueView = findViewById(R.id.item_value)

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, Styleable.HorizontalValueView)
            // Set only when the view is built with attrs; otherwise the name stays as inflated.
            titleView.text = a.getText(Styleable.HorizontalValueView_itemName)
            a.recycle()
        }
    }

    // res is a string resource id, passed on to TextView.setText.
    fun setValueRes(res: Int) {
        valueView.setText(res)
    }

    fun setValueText(value: String) {
        valueView.text = value
    }
}
