/*
 * Builds one icon label for each supported metadata type inside a FlexView. On each update it
 * fills, warns, tints or hides those labels from a TimelineItemProvider. The labels are inflated
 * once, in list order, when the binder is constructed, so update only toggles existing views. The
 * whole container hides when no label has text.
 */
package com.obnelor.reflog.features.timeline.widget

import app.ui.util.setDrawableTintColor
import app.ui.util.show
import com.obnelor.reflog.features.timeline.MetadataType
import com.obnelor.reflog.features.timeline.TimelineItemProvider
import com.obnelor.reflog.widgets.FlexView
import com.obnelor.reflog.widgets.WarnStateTextView
import com.xiayihui.tools.R

class MetadataLabelsBinder(private val container: FlexView, private val supported: List<MetadataType>) {
    /**
     * Keyed by type. If a type is listed twice in supported, two labels are added to the
     * container, but only the later one stays in this map and gets updated.
     */
    private val views: MutableMap<MetadataType, WarnStateTextView> = HashMap()

    init {
        supported.forEach { type ->
            val label = createLabel(container, type)

            views[type] = label
            container.addChildView(label)
        }
    }

    private fun createLabel(view: FlexView, type: MetadataType): WarnStateTextView {
        val v = view.inflate(R.layout.timeline_metadata_item_layout) as WarnStateTextView
        // This when over MetadataType has no else branch, so a new type fails to compile until it
        // gets an icon here.
        val icon = when (type) {
            MetadataType.TIME -> R.drawable.ic_access_time_secondary_12dp
            MetadataType.PRIORITY -> R.drawable.ic_menu_priority_secondary_12dp
            MetadataType.REMINDER -> R.drawable.ic_bell_outline_secondary_12dp
            MetadataType.REPEATING_TASK -> R.drawable.ic_repeat_secondary_12dp
            MetadataType.BOARD -> R.drawable.secondary_text_color_circle_12dp
            MetadataType.PROGRESS -> R.drawable.ic_progress_check_secondary_12dp
        }

        v.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
        // Repeating-task and reminder labels drop the gap between icon and text. Other types keep
        // the padding set in the layout.
        when (type) {
            MetadataType.REPEATING_TASK -> {
                v.compoundDrawablePadding = 0
            }
            MetadataType.REMINDER -> {
                v.compoundDrawablePadding = 0
            }
            else -> { }
        }

        return v
    }

    fun update(item: TimelineItemProvider) {
        // Stays true until some label shows text. For example, if TIME yields null and PRIORITY
        // yields a text, the TIME label hides, the PRIORITY label shows, and the container stays
        // visible.
        var hide = true
        supported.forEach { type ->
            views[type]?.let { v ->
                val data = item.buildLabel(type)
                if (data == null || data.first == null) {
                    v.show(false)
                } else {
                    v.text = data.first
                    v.setWarn(data.second)
                    v.show(true)
                    item.getColor(v.context, type)?.let { color ->
                        v.setDrawableTintColor(color)
                    }
                    hide = false
                }
            }
        }

        container.show(!hide)
    }
}
