/*
 * Shows a bottom sheet built from the battery optimization layout; its settings button opens
 * battery settings only on API 23 (M) or newer, then dismisses the sheet on every API level.
 */
package com.obnelor.reflog.features.reminders

import android.content.Context
import android.os.Build
import android.view.View
import com.obnelor.reflog.datetime.openBatterySettings
import com.obnelor.reflog.widgets.BottomSheetFactory
import com.xiayihui.tools.R

fun Context.showBatteryOptimizationBottomSheet() {
    val layout = R.layout.battery_optimization_content_bottomsheet
    val sheet = BottomSheetFactory.instance.create(this, layout)

    sheet.findViewById<View>(R.id.settings_cta)?.setOnClickListener {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            openBatterySettings()
        }

        sheet.dismiss()
    }

    sheet.show()
}
