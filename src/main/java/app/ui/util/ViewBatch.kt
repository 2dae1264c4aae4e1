/*
 * Groups views, given directly or looked up by id under a root, so that their visibility can be
 * switched together.
 */
package app.ui.util

import android.view.View
import android.view.ViewGroup

class ViewBatch {

    private val views: MutableList<View>

    /**
     * Copies the caller's list, so later changes to that list don't affect the batch.
     */
    constructor(views: List<View>) {
        this.views = ArrayList()
        this.views.addAll(views)
    }

    constructor(
        root: ViewGroup,
        viewIds: List<Int>
    ) {
        this.views = ArrayList()
        val items: List<View> = viewIds.map { id -> root.findViewById(id) }
        this.views.addAll(items)
    }

    /**
     * Applies show(visible) to each view in the order it was added.
     */
    fun setVisible(visible: Boolean) {
        views.forEach {
            it.show(visible)
        }
    }

}
