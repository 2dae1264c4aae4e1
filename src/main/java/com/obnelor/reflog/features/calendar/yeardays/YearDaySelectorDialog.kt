/*
 * Shows a bottom sheet holding a YearDaysSelector seeded with the given days, and hands the chosen
 * set back through onSelected. Closing with the done button and cancelling the sheet both report
 * the current selection. If the selector container is absent, the sheet still opens but never
 * calls back.
 */
package com.obnelor.reflog.features.calendar.yeardays

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.obnelor.reflog.widgets.BottomSheetFactory
import com.xiayihui.tools.R

object YearDaySelectorDialog {

    fun show(context: Context, selected: Set<YearDay>, onSelected: (Set<YearDay>) -> Unit) {
        val dialog = BottomSheetFactory.create(context, R.layout.year_day_selector_sheet_layout)
        dialog.findViewById<LinearLayout>(R.id.bottomsheet_container)?.apply {
            weightSum = 1f
        }
        dialog.findViewById<ViewGroup>(R.id.year_day_component_container)?.also { container ->
            val selector = YearDaysSelector(context, container, selected)
            dialog.findViewById<View>(R.id.done_cta)?.setOnClickListener {
                onSelected(selector.getSelected())
                dialog.dismiss()
            }

            // A back press or outside tap cancels the sheet, and dismiss() does not fire this
            // listener, so each way of closing reports only once.
            dialog.setOnCancelListener {
                onSelected(selector.getSelected())
            }
        }

        dialog.show()
    }

}
