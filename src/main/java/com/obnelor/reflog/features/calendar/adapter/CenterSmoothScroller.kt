/*
 * Smooth scroller that ends with the target view centred in the list, ignoring any snap
 * preference.
 */
package com.obnelor.reflog.features.calendar.adapter

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
        // Box centre minus view centre; with a box of 0..1000 and a view of 100..200, that gives
        // 500 - 150 = 350.
        return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
    }
}
