/*
 * Inflates a layout with this group's layout params but without attaching it.
 */
package com.obnelor.reflog.features.timeline.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.inflate(layoutRes: Int): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, false)
}
