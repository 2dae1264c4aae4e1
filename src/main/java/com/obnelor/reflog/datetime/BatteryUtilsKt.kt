/*
 * Reports whether battery optimizations still apply to this app; below API 23, where the exemption
 * check does not exist, it answers false.
 */
package com.obnelor.reflog.datetime

import android.content.Context
import android.os.Build
import android.os.PowerManager

fun Context.isBatteryOptimized(): Boolean {
    val mgr = getSystemService(Context.POWER_SERVICE) as PowerManager

    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        false
    } else {
        !mgr.isIgnoringBatteryOptimizations(packageName)
    }
}
