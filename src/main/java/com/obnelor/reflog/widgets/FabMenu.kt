/*
 * A translucent overlay menu of labelled action buttons that opens from an anchor view. bindAnchor
 * rebuilds the children from a list of ActionItem, tags the anchor with this menu under
 * R.id.fab_menu and makes anchor taps toggle the menu. expand and collapse fade the overlay,
 * rotate the anchor and stagger the buttons and labels in. The expanded flag follows those calls,
 * not the end of the animations. Item taps collapse the menu and then call onAction, backdrop taps
 * collapse it, and anchor taps on a disabled menu call onDisabledAction instead.
 */
package com.obnelor.reflog.widgets

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import app.ui.util.SimpleAnimatorListener
import app.ui.util.dpToPx
import app.ui.util.getChildren
import app.ui.util.isViewLandscape
import app.ui.util.resolveAttrColor
import app.ui.util.show
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.xiayihui.tools.R

class FabMenu @JvmOverloads constructor(context: Context, attrSet: AttributeSet? = null, defStyleAttr: Int = 0):
        LinearLayout(context, attrSet, defStyleAttr) {

    private var expanded = false
    private var anchorView: View? = null

    private val actionViews = mutableListOf<View>()
    private val labelViews = mutableListOf<View>()
    /**
     * Holds isViewLandscape for this view. When true, the menu lays out horizontally and its
     * labels are hidden and not animated.
     */
    private val isRtl = isViewLandscape(this)

    var onExpanded: () -> Unit = {}
    var onAction: (ActionItem) -> Unit = {}
    var onDisabledAction: () -> Unit = {}

    init {
        orientation = if (isRtl) HORIZONTAL else VERTICAL
        gravity = Gravity.BOTTOM or Gravity.END
        // The backdrop is the theme's appBackgroundColor at alpha 220 out of 255.
        setBackgroundColor(ColorUtils.setAlphaComponent(
                resolveAttrColor(this, R.attr.appBackgroundColor),
                220
        ))

        // 84 dp goes on the end side in horizontal mode and on the bottom otherwise, with 16 dp on
        // the other side.
        val endPadding = if (isRtl) 84 else 16
        val bottomPadding = if (isRtl) 16 else 84
        setPaddingRelative(
                0,
                0,
                dpToPx(this, endPadding),
                dpToPx(this, bottomPadding)
        )
        // Taps on the backdrop outside the items close the menu.
        setOnClickListener {
            collapse()
        }
    }

    private fun addActionItem(item: ActionItem) {
        val cont = LayoutInflater.from(context)
                .inflate(R.layout.fab_action_with_label_layout, this, false)
        addView(cont, LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        ))

        // The summary is the lookup key for setItemEnabled, so items that share a summary cannot
        // be told apart.
        cont.tag = item.summary

        // The button and the label share this listener, so a tap on either collapses the menu
        // before the item is reported.
        val clickListener = OnClickListener {
            collapse()
            onAction(item)
        }

        (cont.findViewById<FloatingActionButton>(R.id.fab_action)).apply {
            setImageResource(item.icon)
            setOnClickListener(clickListener)
            actionViews.add(this)
        }

        (cont.findViewById<TextView>(R.id.label)).apply {
            setText(item.title)
            show(this, !isRtl)
            setOnClickListener(clickListener)
            if (!isRtl) {
                labelViews.add(this)
            }
        }
    }

    fun bindAnchor(anchor: View, actions: List<ActionItem>) {
        // Rebuilding from scratch keeps actionViews and labelViews in step with the children when
        // an anchor is bound again.
        removeAllViews()
        actionViews.clear()
        labelViews.clear()
        anchorView = anchor.apply {
            setTag(R.id.fab_menu, this@FabMenu)
            setOnClickListener { handleToggleRequest() }
        }

        // Adding in reverse makes the first action the last child, placed at the bottom (or end)
        // of the menu under its gravity.
        actions.reversed().forEach {
            addActionItem(it)
        }
    }

    fun expand() {
        show(this@FabMenu, true)
        clearAnimation()
        alpha = 0f
        // setListener(null) clears the listener a previous collapse left on this view's animator.
        // Without it, that listener would hide the menu when this fade-in ends.
        animate()
                .alpha(1f)
                .setDuration(150L)
                .setListener(null)
                .start()


        anchorView?.apply {
            clearAnimation()
            animate()
                    .rotation(45f)
                    .setDuration(150L)
                    .start()
        }

        // actionViews holds the buttons in reversed order, so iterating it reversed follows the
        // original actions list: the first action starts after 20 ms, the second after 40 ms, and
        // so on.
        actionViews.asReversed().forEachIndexed { i, view ->
            view.apply {
                clearAnimation()
                scaleX = 0f
                scaleY = 0f
                translationY = dpToPx(this, 12).toFloat()
                animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .translationY(0f)
                        .setStartDelay((i * 20 + 20).toLong())
                        .setDuration(200)
                        .start()
            }
        }

        labelViews.asReversed().forEachIndexed { i, view ->
            view.apply {
                clearAnimation()
                alpha = 0f
                animate()
                        .alpha(1f)
                        .setDuration(200)
                        .setStartDelay((i * 20 + 20).toLong())
                        .start()
            }
        }

        expanded = true
        onExpanded()
    }

    /**
     * Only the first child whose tag equals item.summary changes, and an unknown summary does
     * nothing.
     */
    fun setItemEnabled(item: ActionItem, enabled: Boolean) {
        getChildren(this)
                .firstOrNull {
                    it.tag == item.summary
                }
                ?.let {
                    show(it, enabled)
                }
    }

    private fun handleToggleRequest() {
        // The menu's own isEnabled decides whether an anchor tap toggles the menu or reports a
        // disabled action.
        if (!isEnabled) {
            onDisabledAction()
        } else {
            toggle()
        }
    }

    fun collapse() {
        anchorView?.apply {
            clearAnimation()
            animate()
                    .rotation(0f)
                    .setDuration(200L)
                    .start()
        }

        clearAnimation()
        animate()
                .alpha(0f)
                .setDuration(250L)
                .setListener(object: SimpleAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        show(this@FabMenu, false)
                    }
                })
                .start()

        // Set at once, before the fade ends, so a toggle during the fade expands the menu again.
        expanded = false
    }

    fun toggle() {
        if (expanded) {
            collapse()
        } else {
            expand()
        }
    }

    fun isExpanded(): Boolean {
        return expanded
    }
}
