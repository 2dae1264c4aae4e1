/*
 * Builds and shows a bottom sheet that lists reminder suggestions, with one inflated TextView per
 * suggestion. For freemium users it may first inflate a quota or free-trial banner into the list's
 * stub, chosen by an experiment value; the banner's action opens the reminders purchase screen
 * through goTo. Every tap, on a suggestion or on the banner action, runs its action and then
 * closes the sheet. Each show call inflates a fresh layout and a new dialog.
 */
package com.obnelor.reflog.features.note.reminders2

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import app.router.Screen
import app.ui.util.DimensionUtils
import app.ui.util.findViewTyped
import com.obnelor.reflog.experiment.Experiment
import com.obnelor.reflog.experiment.ExperimentManager
import com.obnelor.reflog.features.purchases.AddOnPrompt
import com.obnelor.reflog.features.purchases.FreemiumMessageHelper
import com.obnelor.reflog.features.purchases.PurchaseRouter
import com.obnelor.reflog.features.purchases.widgets.FreeQuotaContent
import com.obnelor.reflog.features.purchases.widgets.FreeQuotaMessageComponent
import com.obnelor.reflog.widgets.ViewUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.xiayihui.tools.R

class ReminderSuggestionSheet(private val context: Context, private val goTo: (Screen<*>) -> Unit) {
    private fun createItemView(group: ViewGroup): TextView {
        // Inflates with the group as parent so layout params apply, but without attaching; the
        // view is added by hand on the next line. The cast fails if the item layout's root is not
        // a TextView.
        val view = LayoutInflater.from(context).inflate(R.layout.reminder_suggestion_bottomsheet_item_layout, group, false)
        group.addView(view as TextView)
        return view
    }

    fun show(items: List<ReminderSuggestion>, freemiumMessageHelper: FreemiumMessageHelper) {

        // Inflated without a parent; the dialog applies match-parent width and wrap-content height
        // below.
        val container = LayoutInflater.from(context).inflate(R.layout.note_reminder_suggestions_bottomsheet, null)

        val bottomSheetDialog = BottomSheetDialog(context, R.style.BottomSheetDialogTheme).apply {
            setContentView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            setCanceledOnTouchOutside(true)
        }

        val list = container.findViewById<ViewGroup>(R.id.container)

        // Only freemium users get a banner, and the experiment value is read only on this path.
        if (freemiumMessageHelper.isFreemium()) {
            val experiment = ExperimentManager.getInstanceLazy().logAndGetExperimentValue(Experiment.TASK_REMINDER_SHEET_FREE_QUOTA)
            // Value 1 shows the reminder quota banner. Any other value falls back to the
            // free-trial banner, which appears only when getFreeTrialDays returns non-null.
            if (experiment == 1L) {
                val stub = list.findViewTyped<ViewStub>(R.id.free_quota_stub)
                // A ViewStub can be inflated only once, but each show builds a new container, so
                // this runs at most once per sheet.
                val root = stub.inflate()
                val quotaWidget = root as FreeQuotaMessageComponent

                quotaWidget.bindContent(FreeQuotaContent.forEntity(context, freemiumMessageHelper, FreeQuotaContent.Companion.QuotaEntity.TASK_REMINDER, 0), {
                    goTo(PurchaseRouter.createScreen(AddOnPrompt.REMINDERS))
                    bottomSheetDialog.dismiss()
                })
            } else {
                val trialDays = freemiumMessageHelper.getFreeTrialDays()
                if (trialDays != null) {
                    val stub = list.findViewTyped<ViewStub>(R.id.free_quota_stub)
                    val root = stub.inflate()
                    val freeTrialWidget = root as FreeQuotaMessageComponent

                    freeTrialWidget.bindContent(FreeQuotaContent.freeTrialContent(context, trialDays, 15), {
                        goTo(PurchaseRouter.createScreen(AddOnPrompt.REMINDERS))
                        bottomSheetDialog.dismiss()
                    })
                }
            }
        }

        // Suggestion rows are appended to the list container in input order.
        for (item in items) {
            val itemView = createItemView(list)
            itemView.text = item.text

            if (item.iconRes != null) {
                // The icon goes in the start slot, so it sits before the text in both
                // left-to-right and right-to-left layouts, with 20dp of padding.
                itemView.setCompoundDrawablesRelativeWithIntrinsicBounds(item.iconRes, 0, 0, 0)
                ViewUtils.setDrawablePadding(itemView, DimensionUtils.dpToPx(itemView, 20))
            }

            itemView.setOnClickListener {
                // The callback runs before dismissal, so the dialog is still open while it runs.
                item.callback.invoke()
                bottomSheetDialog.dismiss()
            }
        }

        bottomSheetDialog.show()
    }
}
