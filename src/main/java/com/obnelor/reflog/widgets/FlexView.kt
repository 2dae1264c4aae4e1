/*
 * A ViewGroup that flows its children in rows, left to right, or right to left when the is_rtl
 * resource is true. It wraps to a new row when the next child would pass the available width.
 * onMeasure measures the children, records each row's height in lineHeights and computes the total
 * height. onLayout then repeats the same wrap test to place each child, centring it vertically
 * against the tallest child seen so far on its row. Gaps come from the spacingHorizontal and
 * spacingVertical attributes, which default to 0, and GONE children take no space.
 */
package com.obnelor.reflog.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.obnelor.reflog.Styleable
import com.xiayihui.tools.R

open class FlexView(context: Context, attrs: AttributeSet?, defaultStyle: Int) : ViewGroup(context, attrs, defaultStyle) {

    /**
     * Filled by onMeasure. The layout passes read only its first entry, so measuring must run
     * before layout.
     */
    private var lineHeights = mutableListOf<Int>()
    private var verticalSpacing = 0
    private var horizontalSpacing = 0

    private val isRtl = resources.getBoolean(R.bool.is_rtl)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        readAttributes(context, attrs)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, Styleable.FlexView).run {
                // Read only when attrs is given, and a missing attribute keeps 0.
                verticalSpacing = getDimensionPixelOffset(Styleable.FlexView_spacingVertical, verticalSpacing)
                horizontalSpacing = getDimensionPixelOffset(Styleable.FlexView_spacingHorizontal, horizontalSpacing)
                recycle()
            }
        }
    }

    fun addChildView(v: View) {
        addView(v, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        lineHeights.clear()

        if (childCount == 0) {
            applyMeasuredSize(widthMeasureSpec, heightMeasureSpec, 0)
            return
        }

        // The row width available to children, with start and end padding excluded.
        val availableWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingStart - paddingEnd

        var totalHeight = 0
        var maxWidth = paddingStart
        var maxHeight = 0
        var lineCount = 1
        var isNewItemLine = false
        for (i in 0 until childCount) {
            val v = getChildAt(i)
            if (v.visibility == View.GONE) {
                continue
            }

            measureChild(v, widthMeasureSpec, heightMeasureSpec)

            val width = v.measuredWidth
            val height = v.measuredHeight

            // Trace: with availableWidth 300, spacing 10, 200 already used and a child 100 wide,
            // 100+200+10 = 310 > 300, so a new row starts before that child.
            if (exceedsLineWidth(maxWidth, width, availableWidth)) {
                lineCount++
                maxWidth = paddingStart
                lineHeights.add(maxHeight)

                totalHeight += maxHeight
                maxHeight = 0

                isNewItemLine = false
            }

            // Spacing is added only between children on the same row, never before a row's first
            // child.
            maxWidth += width + (if (isNewItemLine) horizontalSpacing else 0)
            maxHeight = Math.max(height, maxHeight)

            isNewItemLine = true
        }

        lineHeights.add(maxHeight)
        // Adds the last row, one vertical gap between each pair of rows and the vertical padding;
        // for example, rows of 40 and 30 with spacing 8 give 78 plus padding.
        totalHeight += maxHeight + (Math.max(0, lineCount - 1) * verticalSpacing) + paddingTop + paddingBottom
        applyMeasuredSize(widthMeasureSpec, heightMeasureSpec, totalHeight)
    }

    private fun applyMeasuredSize(widthSpec: Int, heightSpec: Int, height: Int) {
        // Replaces the size from super.onMeasure only when the height spec is UNSPECIFIED or its
        // size differs from the computed height.
        if (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED ||
                height != MeasureSpec.getSize(heightSpec)) {
            setMeasuredDimension(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        }
    }

    /**
     * The first parameter is the width already used on the row, including paddingStart. The second
     * condition means a row's first child never wraps, even when it alone is wider than the row.
     */
    private fun exceedsLineWidth(availableWidth: Int, childWidth: Int, availableSpace: Int): Boolean {
        // (availableWidth - paddingStart) to ignore the if condition for the first element
        return (childWidth + availableWidth + horizontalSpacing > availableSpace) &&
                (availableWidth - paddingStart != 0)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (isRtl) {
            layoutRtl(changed, l, t, r, b)
            return
        }

        val paddingLeft = paddingStart
        val availableWidth = r - l - paddingStart - paddingEnd

        var prevWidth = paddingLeft
        var offsetY = paddingTop

        if (childCount == 0) {
            return
        }

        val heightIndex = 0
        // The first row starts from its measured height, so its children centre against its
        // tallest one. Later rows start at 0, so a child there centres only against taller
        // children placed before it on that row.
        var maxHeight = if (lineHeights.size > 0) lineHeights[heightIndex] else 0

        var isNewItemLine = false
        for (i in 0 until childCount) {
            val v = getChildAt(i)
            if (v.visibility == View.GONE) {
                continue
            }

            val childWidth = v.measuredWidth
            val childHeight = v.measuredHeight

            if (exceedsLineWidth(prevWidth, childWidth, availableWidth)) {
                prevWidth = paddingLeft
                // Moves down by the row's height so far plus the vertical gap.
                offsetY += maxHeight + verticalSpacing
                maxHeight = 0

                isNewItemLine = false
            }

            val offsetX = prevWidth + (if (isNewItemLine) horizontalSpacing else 0)

            prevWidth = offsetX + childWidth
            maxHeight = Math.max(maxHeight, childHeight)

            val centerY = if (maxHeight > childHeight) ((maxHeight - childHeight) / 2) else 0

            v.layout(offsetX, offsetY + centerY, offsetX + childWidth, offsetY + childHeight + centerY)
            isNewItemLine = true
        }
    }

    private fun layoutRtl(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val paddingRight = paddingEnd
        // The starting x for the first child, taken as the view width minus paddingStart. Children
        // are placed leftward from this point.
        val startChild = r - l - paddingStart
        val availableWidth = startChild

        var prevWidth = availableWidth
        var offsetY = paddingTop

        if (childCount == 0) {
            return
        }

        val heightIndex = 0
        var maxHeight = if (lineHeights.size > 0) lineHeights[heightIndex] else 0

        var isNewItemLine = false

        for (i in 0 until childCount) {
            val v = getChildAt(i)
            if (v.visibility == View.GONE) {
                continue
            }

            val childWidth = v.measuredWidth
            val childHeight = v.measuredHeight

            // Same wrap test as onMeasure, with the used width measured from the right edge.
            if (exceedsLineWidth(paddingStart + startChild - prevWidth, childWidth,
                            r - l - paddingStart - paddingEnd)) {
                prevWidth = startChild
                offsetY += maxHeight + verticalSpacing
                maxHeight = 0

                isNewItemLine = false
            }

            maxHeight = Math.max(maxHeight, childHeight)

            // offsetX is the child's right edge, so the child spans offsetX - childWidth to
            // offsetX and prevWidth moves to its left edge.
            val offsetX = prevWidth - (if (isNewItemLine) horizontalSpacing else 0)

            prevWidth = offsetX - childWidth

            val centerY = if (maxHeight > childHeight) ((maxHeight - childHeight) / 2) else 0

            v.layout(offsetX - childWidth, centerY + offsetY, offsetX, offsetY + childHeight + centerY)
            isNewItemLine = true
        }
    }
}
