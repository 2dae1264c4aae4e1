package com.obnelor.reflog.widgets.bottomnavigation

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.ui.util.ColorUtils
import app.ui.util.DimensionUtils
import com.xiayihui.tools.R

/**
 * One tab of the bottom bar: the root key it opens, its icon and label.
 */
data class BottomNavigationItem(
    val tag: String,
    @DrawableRes val iconRes: Int,
    @StringRes val titleRes: Int,
)

/**
 * The app's bottom tab bar. A tap reports (index, previous index, item, resetRoot) to the listener;
 * resetRoot is true when the tapped tab is already the selected one. The bar does not move the
 * selection itself: the listener confirms a switch with setSelectedIndex.
 */
class BottomNavigationBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private var items: List<BottomNavigationItem> = emptyList()
    private var selectedIndex = 0
    private var listener: ((index: Int, prevIndex: Int, item: BottomNavigationItem, resetRoot: Boolean) -> Unit)? = null

    init {
        orientation = HORIZONTAL
    }

    fun setItems(items: List<BottomNavigationItem>, selectedIndex: Int) {
        this.items = items
        removeAllViews()
        val pad = DimensionUtils.dpToPx(context, 4)
        items.forEachIndexed { index, item ->
            val view = TextView(context).apply {
                setText(item.titleRes)
                setCompoundDrawablesRelativeWithIntrinsicBounds(0, item.iconRes, 0, 0)
                gravity = Gravity.CENTER
                setPadding(pad, pad, pad, pad)
                tag = item.tag
                setOnClickListener { onItemTapped(index) }
            }
            addView(view, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        setSelectedIndex(selectedIndex)
    }

    private fun onItemTapped(index: Int) {
        val item = items.getOrNull(index) ?: return
        listener?.invoke(index, selectedIndex, item, index == selectedIndex)
    }

    fun setOnItemChangeListener(listener: (index: Int, prevIndex: Int, item: BottomNavigationItem, resetRoot: Boolean) -> Unit) {
        this.listener = listener
    }

    fun setSelectedIndex(index: Int) {
        if (index !in items.indices) return
        selectedIndex = index
        val selectedColor = ColorUtils.resolveAttrColor(context, R.attr.colorSecondary)
        val normalColor = ColorUtils.resolveAttrColor(context, R.attr.secondaryTextColor)
        for (i in 0 until childCount) {
            val child = getChildAt(i) as TextView
            child.isSelected = i == index
            child.setTextColor(if (i == index) selectedColor else normalColor)
        }
    }

    fun getSelectedIndex(): Int = selectedIndex

    /**
     * Marks the tab of the root key as selected; an unknown key changes nothing.
     */
    fun select(rootKey: String) {
        val index = items.indexOfFirst { it.tag == rootKey }
        if (index >= 0) setSelectedIndex(index)
    }

    fun selectRoot(rootKey: String) = select(rootKey)
}
