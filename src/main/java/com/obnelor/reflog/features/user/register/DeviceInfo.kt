/*
 * Describes the running device as a one-space-indented JSON string of SDK level, model and
 * manufacturer, used as registration metadata.
 */
package com.obnelor.reflog.features.user.register

import android.content.Context
import android.os.Build
import org.json.JSONObject

object DeviceInfo {
    fun getDeviceInfoJson(context: Context): String {
        return JSONObject()
            .put("os_version", Build.VERSION.SDK_INT)
            .put("model", Build.MODEL)
            .put("manufacturer", Build.MANUFACTURER)
            .toString(1)
    }
}
