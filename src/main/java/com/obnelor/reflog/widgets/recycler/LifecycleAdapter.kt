/*
 * Ties each LifecycleViewHolder's lifecycle to its view being attached to the window. Attaching
 * resumes the holder and detaching destroys it, and other holder types pass through unchanged.
 */
package com.obnelor.reflog.widgets.recycler

import androidx.recyclerview.widget.RecyclerView

abstract class LifecycleAdapter<VH: RecyclerView.ViewHolder>: RecyclerView.Adapter<VH>() {

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        if (holder is LifecycleViewHolder) {
            holder.activate()
        }
    }

    override fun onViewDetachedFromWindow(holder: VH) {
        super.onViewDetachedFromWindow(holder)
        if (holder is LifecycleViewHolder) {
            holder.deactivate()
        }
    }
}
