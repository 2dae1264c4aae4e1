/*
 * Lays out tag badges inside a FlexView, optionally preceded by a tag icon and an add-tag view
 * that the XML attributes choose. The constructor adds those fixed children first. bindTags then
 * grows or shrinks a pool of BadgeView objects to match the tag list, binds each one in order, and
 * passes a visibility flag to show.
 */
package com.obnelor.reflog.features.tags

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import app.ui.util.dpToPx
import app.ui.util.setTint
import app.ui.util.show
import com.obnelor.reflog.core.db.entity.MiniTag
import com.obnelor.reflog.features.tags.color.TagColorHelper
import com.obnelor.reflog.widgets.FlexView
import com.xiayihui.tools.R

class BadgeFlexView: FlexView {

    /**
     * Holds only the badges, in child order, so resizing never touches the prefix icon or the
     * add-tag view.
     */
    private val badgeViews: MutableList<BadgeView> = mutableListOf()

    private var badgeType: BadgeType = BadgeType.NORMAL
    private val tagHelper: TagColorHelper

    /**
     * Read when each badge is created, so a badge keeps whatever value was set at that moment; the
     * Boolean is true for a tap on the remove icon.
     */
    var tagCallback: ((MiniTag, Boolean) -> Unit)? = null
    var addTagCallback = { }

    private var showAddTag: Boolean = false

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        tagHelper = TagColorHelper(this.context)

        if (attrs != null) {
            // Styleable indices: 0 = show add tag, 1 = show prefix, 2 = badge type
            val array = context.obtainStyledAttributes(attrs, com.obnelor.reflog.R.styleable.BadgeFlexView)

            // An unset attribute yields -1, which fromCode does not map, so the type falls back to
            // NORMAL; a value of 3 gives REMOVABLE.
            badgeType = fromCode(
                array.getInt(
                    2,
                    -1
                ), BadgeType.NORMAL)

            val showPrefix = array.getBoolean(1, false)
            if (showPrefix) {
                val prefix = AppCompatImageView(context)
                prefix.setPaddingRelative(0, 0, prefix.dpToPx(8), 0)
                prefix.setTint(R.attr.primaryTextColor)
                prefix.setImageResource(R.drawable.ic_menu_tag_theme_24dp)
                addChildView(prefix)
            }

            showAddTag = array.getBoolean(0, false)

            if (showAddTag) {
                val v = LayoutInflater.from(context).inflate(R.layout.tags_container_add_tag_cta_layout, this, false)
                addChildView(v)
                v.setOnClickListener {
                    addTagCallback()
                }
            }

            array.recycle()
        }

        // In the layout editor, binds one placeholder tag so the preview shows a badge.
        if (isInEditMode) {
            val list = listOf(
                MiniTag(
                    "",
                    null,
                    "tag",
                    null
                )
            )
            bindTags(list)
        }
    }

    /**
     * Trims from the end and appends at the end, so existing badges are reused; going from 3
     * badges to 1 removes the last two, and going from 1 to 4 creates three.
     */
    private fun updateBadgeCount(total: Int) {
        while (badgeViews.size > total) {
            val v = badgeViews.removeAt(badgeViews.size - 1)
            removeView(v.getView())
        }

        while (badgeViews.size < total) {
            val v = createBadge()
            badgeViews.add(v)
            addView(v.getView())
        }
    }

    private fun createBadge(): BadgeView {
        return BadgeView(context, this, badgeType, tagHelper, tagCallback)
    }

    fun bindTags(tags: List<MiniTag>) {
        updateBadgeCount(tags.size)

        badgeViews.forEachIndexed { index, v ->
            v.bind(tags[index])
        }

        // With an empty list and no add-tag view, the flag is false.
        show(this, showAddTag || tags.isNotEmpty())
    }
}
