/*
 * Base holder for text-like timeline rows. It binds title, description, selection state, the
 * connector line and metadata labels. Taps on the row or on the description report the last bound
 * item to onItemSelected. Subclasses give the layout and reach the connector line through line.
 */
package com.obnelor.reflog.features.timeline.widget

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import app.ui.util.dpToPx
import app.ui.util.setTagProperty
import app.ui.util.show
import app.ui.util.updatePaddingTop
import com.obnelor.reflog.features.timeline.MetadataType
import com.obnelor.reflog.features.timeline.TextItem
import com.obnelor.reflog.features.timeline.TimelineItem
import com.obnelor.reflog.features.timeline.TimelineItemProvider
import com.obnelor.reflog.widgets.FlexView
import com.xiayihui.tools.R

abstract class TimelineItemViewHolder(parent: ViewGroup, onItemSelected: (TimelineItem) -> Unit, supportedMetadata: List<MetadataType>, @LayoutRes layoutId: Int): TimelineViewHolder(parent.inflate(layoutId)) {

    private var selectedItem: TimelineItem? = null

    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val descriptionView = itemView.findViewById<TextView>(R.id.description)

    private val lineView: View = itemView.findViewById<View>(R.id.line)

    private val metadataBinder: MetadataLabelsBinder

    /**
     * Exposes the connector view so subclasses can change it after this class binds it.
     */
    protected val line
        get() = lineView

    init {
        lineView.setTagProperty("checklist_added", false)

        itemView.setOnClickListener {
            selectedItem?.let { onItemSelected(it) }
        }

        descriptionView.setOnClickListener {
            selectedItem?.let { onItemSelected(it) }
        }

        itemView.findViewById<FlexView>(R.id.metadata_container).also {
            // The binder is created inside the init block because metadataBinder has no
            // initializer and must be assigned here.
            metadataBinder = MetadataLabelsBinder(it, supportedMetadata)
        }
    }

    override fun bind(item: TimelineItem, selected: Boolean) {
        // The item is stored before the TextItem check, so a non-text item still reports clicks
        // even though none of its views are updated.
        selectedItem = item
        if (item !is TextItem) return

        itemView.isActivated = selected

        // selected items get extra top padding
        if (selected) {
            // Both branches set the padding because recycled views would otherwise keep a previous
            // row's 8 dp.
            itemView.updatePaddingTop(itemView.dpToPx(8))
        } else {
            itemView.updatePaddingTop(0)
        }

        titleView.text = item.title
        descriptionView.text = item.description

        // A blank title or description hides its view instead of leaving empty space.
        titleView.show(item.title.isNotBlank())
        descriptionView.show(item.description.isNotBlank())

        lineView.show(!item.isLast())

        // Metadata labels are refreshed only for items that implement TimelineItemProvider, so
        // other items keep whatever labels were shown before.
        if (item is TimelineItemProvider) {
            metadataBinder.update(item)
        }
    }
}
