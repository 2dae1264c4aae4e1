package com.obnelor.reflog.features.calendar.v2.monthly

import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/**
 * Month pages fade and shrink slightly as they slide out.
 */
object MonthlyPageTransformer {
    val transformer = ViewPager2.PageTransformer { page, position ->
        val offset = abs(position).coerceAtMost(1f)
        page.alpha = 1f - offset * 0.5f
        val scale = 1f - offset * 0.05f
        page.scaleX = scale
        page.scaleY = scale
    }
}
