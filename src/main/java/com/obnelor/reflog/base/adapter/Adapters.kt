/*
 * Re-exports the adapters package's delegate and adapter types and its itemDelegate factory under
 * this package's name; every alias and the function pass through unchanged.
 */
package com.obnelor.reflog.base.adapter

import android.view.View
import androidx.annotation.LayoutRes
import kotlin.reflect.KClass

typealias AdapterDelegate = com.obnelor.reflog.base.adapters.AdapterDelegate
typealias CompositeAdapter = com.obnelor.reflog.base.adapters.CompositeAdapter
typealias DelegateAdapters = com.obnelor.reflog.base.adapters.DelegateAdapters

fun itemDelegate(@LayoutRes res: Int, clazz: KClass<*>, onBind: (View, List<Any>, Int) -> Unit): AdapterDelegate =
    com.obnelor.reflog.base.adapters.itemDelegate(res, clazz, onBind)
