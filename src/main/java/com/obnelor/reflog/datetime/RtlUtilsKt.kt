/*
 * Reads the is_rtl boolean resource, which the resource system resolves per configuration.
 */
package com.obnelor.reflog.datetime

import android.content.Context
import android.view.View
import com.xiayihui.tools.R

fun Context.isRtl(): Boolean {
    return resources.getBoolean(R.bool.is_rtl)
}

fun View.rtl(): Boolean {
    return context.isRtl()
}
