/*
 * Supplies selection details for a touched row of the timeline list. When a touch lifts on a
 * holder that is not a TimelineItemViewHolder2 or TaskTimelineViewHolder, the
 * bulk_selection_tasks_and_notes_only_message toast is posted on the main thread. The row's
 * details come from the holder when it is a ValueSource.
 */
package com.obnelor.reflog.features.timeline.widget

import android.view.MotionEvent
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.obnelor.reflog.datetime.onMain
import com.obnelor.reflog.widgets.recycler.ValueSource
import com.obnelor.reflog.widgets.selection.RecyclerItemDetailsLookup
import com.obnelor.reflog.widgets.selection.SelectionConstants
import com.xiayihui.tools.R
import androidx.recyclerview.selection.ItemDetailsLookup

class TimelineItemDetailsLookup(private val recyclerView: RecyclerView) : RecyclerItemDetailsLookup<String>(recyclerView){
    override fun getNoViewItemDetails(): ItemDetailsLookup.ItemDetails<String>? {
        return SelectionConstants.getNoMatch()
    }

    override fun getItemDetails(event: MotionEvent, holder: RecyclerView.ViewHolder): ItemDetailsLookup.ItemDetails<String>? {
        if (event.action == MotionEvent.ACTION_UP) {
            if (holder !is TimelineItemViewHolder2 && holder !is TaskTimelineViewHolder) {
                onMain {
                    Toast.makeText(recyclerView.context, R.string.bulk_selection_tasks_and_notes_only_message, Toast.LENGTH_SHORT).show()
                }
            }
        }

        // The toast does not stop the lookup, and holders that are not a ValueSource give null.
        return (holder as? ValueSource)?.getValueItem()
    }
}
