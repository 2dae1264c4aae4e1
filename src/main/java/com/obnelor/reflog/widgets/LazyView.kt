package com.obnelor.reflog.widgets

import android.view.View
import android.view.ViewStub
import androidx.annotation.IdRes
import app.ui.util.show

/**
 * A view behind a ViewStub that is inflated on first use. get() inflates it (once) and returns
 * the inflated view; hiding a view that was never inflated leaves the stub alone.
 */
class LazyView<T : View>(
    private val root: View,
    @IdRes private val stubId: Int,
    @IdRes private val inflatedId: Int,
) {
    private var view: T? = null

    fun isInflated(): Boolean = view != null || root.findViewById<View>(inflatedId) != null

    fun get(): T {
        view?.let { return it }
        val existing = root.findViewById<T>(inflatedId)
        val inflated: T = existing ?: run {
            val stub = root.findViewById<ViewStub>(stubId)
            stub.inflatedId = inflatedId
            @Suppress("UNCHECKED_CAST")
            stub.inflate() as T
        }
        view = inflated
        return inflated
    }

    fun setVisible(visible: Boolean) {
        if (!visible && !isInflated()) return
        get().show(visible)
    }
}

/** LazyView under the names some screens use. */
typealias ViewStubComponent<T> = LazyView<T>

typealias ViewStubHolder<T> = LazyView<T>
