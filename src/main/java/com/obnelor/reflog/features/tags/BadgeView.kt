/*
 * Wraps one inflated badge view. It inflates the layout for its badge type, wires click handling,
 * and rebinds the name and colors when given a different tag. Clicks report the currently bound
 * tag to the callback: true from the remove icon, false from the badge itself.
 */
package com.obnelor.reflog.features.tags

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.ui.util.setTagProperty
import app.ui.util.updateTagProperty
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.features.tags.color.TagColorHelper
import com.obnelor.reflog.features.tags.color.TagColors
import com.xiayihui.tools.R

class BadgeView(
    private val context: Context,
    parent: ViewGroup,
    badgeType: BadgeType,
    private val tagHelper: TagColorHelper,
    onTagClick: ((MiniTag, Boolean) -> Unit)?
) {
    private val rootView: View = LayoutInflater.from(context).inflate(getLayoutRes(badgeType), parent, false)

    private var tag: MiniTag? = null

    private val nameView: TextView

    init {
        nameView = rootView.findViewById(R.id.badge_name)

        // Seeds the color property before bind passes each tag's color through updateTagProperty.
        rootView.setTagProperty("color", "")

        if (badgeType == BadgeType.REMOVABLE) {
            // The remove icon is optional in the layout; while no tag is bound, neither listener
            // calls back.
            rootView.findViewById<View>(R.id.badge_remove)?.setOnClickListener {
                getTag()?.let {
                    onTagClick?.invoke(it, true)
                }
            }
        }

        rootView.setOnClickListener {
            getTag()?.let {
                onTagClick?.invoke(it, false)
            }
        }
    }

    fun getView(): View {
        return rootView
    }

    fun getTag(): MiniTag? {
        return tag
    }

    fun bind(tag: MiniTag?) {
        // An equal tag skips all rebinding; a null tag sets an empty name and passes a null color.
        if (this.tag == tag) {
            return
        }

        this.tag = tag

        setName(tag?.name ?: "")

        rootView.updateTagProperty("color", tag?.color) { _, _, value ->
            applyColors(tagHelper.getColors(value))
        }

        rootView.requestLayout()
    }

    fun setName(value: String) {
        nameView.text = value
    }

    fun applyColors(colors: TagColors) {
        tagHelper.applyTo(rootView, colors)
        nameView.setTextColor(colors.textColor)

        // Each icon exists only in some layouts, so a missing one is skipped.
        rootView.findViewById<ImageView>(R.id.badge_remove)?.imageTintList = ColorStateList.valueOf(colors.textColor)
        rootView.findViewById<ImageView>(R.id.badge_add)?.imageTintList = ColorStateList.valueOf(colors.textColor)
    }

}
