package com.obnelor.reflog

import com.xiayihui.tools.R

/**
 * The custom view attributes of the app's widgets (the declare-styleable entries of
 * res/values/ui.xml), under the names the widgets read them by.
 */
object Styleable {
    @JvmField
    val FlexView: IntArray = R.styleable.FlexView
    @JvmField
    val FlexView_spacingVertical: Int = R.styleable.FlexView_spacingVertical
    @JvmField
    val FlexView_spacingHorizontal: Int = R.styleable.FlexView_spacingHorizontal

    @JvmField
    val HorizontalValueView: IntArray = R.styleable.HorizontalValueView
    @JvmField
    val HorizontalValueView_itemName: Int = R.styleable.HorizontalValueView_itemName
}
