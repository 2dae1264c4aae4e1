/*
 * Shows a one-time bottom sheet about an add-on to users who qualify. A user qualifies when their
 * comparison date is before usedBefore, the add-on's keys include the all-add-on pack, and that
 * pack's order is judged a promo order. A boolean stored per add-on key records that the sheet was
 * shown, so a later call for the same add-on returns early.
 */
package com.obnelor.reflog.features.purchases.widgets

import android.content.Context
import android.widget.TextView
import com.obnelor.reflog.orders.OrderManager
import com.obnelor.reflog.orders.PurchaseVerifier
import com.obnelor.reflog.datetime.toLocalDate
import com.obnelor.reflog.features.purchases.AddOn
import com.obnelor.reflog.features.user.preferences.UserJourneyTracker
import com.obnelor.reflog.widgets.BottomSheetFactory
import com.xiayihui.tools.R
import org.threeten.bp.LocalDate
import org.threeten.bp.Month

class ExtendedAddOnMessage(private val context: Context) {

    private val purchaseStore= OrderManager.instance
    private val userStore= UserJourneyTracker.instance

    fun showIfEligible(addOn: AddOn, usedBefore: LocalDate) {
        // The comparison date comes from the default board id converted to a date, or today when
        // there is none. With today, the sheet shows only if usedBefore is later than today.
        val created = userStore.getDefaultBoardId()?.toLocalDate() ?: LocalDate.now()

        if (created < usedBefore) {
            if (addOn.keys.contains("addon_pack_all") && PurchaseVerifier.isPromoOrder(purchaseStore.getOrderId("addon_pack_all"))) {
                // For example, an add-on key of "x" gives the flag name
                // "extended_addon_message_seen_x".
                val key = "extended_addon_message_seen_%s".format(addOn.key)
                if (userStore.getBoolean(key)) {
                    return
                }

                val view = BottomSheetFactory.create(context, R.layout.extended_addon_message_bottom_sheet_layout)
                view.findViewById<TextView>(R.id.addon_title)?.setText(addOn.titleRes)
                view.show()
                // The flag is stored only after the sheet is shown, so an add-on that fails the
                // checks can still qualify on a later call.
                userStore.putBoolean(key, true)
            }
        }
    }

    companion object {
        /**
         * Returns the same fixed date on every call.
         */
        fun getCutoffDate(): LocalDate = LocalDate.of(2020, Month.SEPTEMBER, 20)
    }
}
