/*
 * Makes a RecyclerView holder a LifecycleOwner, so observers can be scoped to while its view is
 * shown. activate walks the registry up to RESUMED and then calls onActivate. deactivate sets
 * DESTROYED and then calls onDeactivate.
 */
package com.obnelor.reflog.widgets.recycler

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView

abstract class LifecycleViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), LifecycleOwner {

    protected val lifecycleRegistry = LifecycleRegistry(this)

    init {
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
    }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    /**
     * The state is first reset to INITIALIZED and then raised one step at a time. The registry
     * therefore emits the ordered create, start and resume events even after an earlier deactivate
     * left it DESTROYED.
     */
    fun activate() {
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        onActivate()
    }

    fun deactivate() {
        // The lifecycle is moved to DESTROYED before the subclass hook runs, so observers are
        // already torn down when onDeactivate executes.
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        onDeactivate()
    }

    abstract fun onActivate()

    abstract fun onDeactivate()
}
