/*
 * Drives an entitlement banner from an entitlement code and an unassigned-orders flag. The
 * constructor looks up the title, subtitle and icon views inside the container and installs a
 * click listener. showEntitlement sets texts, visibility and isPremium, which the listener reads
 * later to call openPremium with its negation. Until showEntitlement runs, isPremium is false, so
 * a click passes true.
 */
package com.obnelor.reflog.features.user.account

import android.content.Context
import android.view.View
import android.widget.TextView
import app.ui.util.show
import com.xiayihui.tools.R

class EntitlementBanner(
    context: Context,
    private val container: View,
    private val openPremium: (showInfo: Boolean) -> Unit
) {
    /**
     * Reset at the start of every showEntitlement call; it ends true for codes 1 and 2, and for
     * code 0 with unassigned orders.
     */
    private var isPremium = false

    private val titleView = container.findViewById<TextView>(R.id.entitlement_title)
    private val subtitleView = container.findViewById<TextView>(R.id.entitlement_subtitle)
    private val iconView = container.findViewById<View>(R.id.entitlement_enabled_icon)

    init {
        container.setOnClickListener {
            openPremium(!isPremium)
        }
    }

    fun showEntitlement(entitlement: Int?, hasUnassignedOrders: Boolean) {
        isPremium = false
        // A null code hides the whole banner, and any code other than 0, 1 or 2 also ends with the
        // container hidden.
        when (entitlement) {
            null -> {
                container.show(false)
            }
            0 -> {
                container.show(true)
                subtitleView.show(true)
                iconView.show(true)

                iconView.show(false)

                // With unassigned orders, code 0 shows the premium title and the not-assigned
                // subtitle with the icon hidden, and a click then passes false to openPremium.
                if (hasUnassignedOrders) {
                    isPremium = true
                    titleView.setText(R.string.generic_premium)
                    subtitleView.setText(R.string.orders_not_assigned_banner_title)
                    return
                } else {
                    titleView.setText(R.string.upgrade_to_premium)
                    subtitleView.text = ""
                    subtitleView.show(false)
                }
            }
            1 -> {
                isPremium = true
                container.show(true)
                subtitleView.show(true)
                iconView.show(true)

                titleView.setText(R.string.generic_premium)
                subtitleView.setText(R.string.account_full_premium_info)
            }
            2 -> {
                isPremium = true
                container.show(true)
                subtitleView.show(true)
                iconView.show(true)

                titleView.setText(R.string.generic_premium)
                subtitleView.setText(R.string.account_partial_premium_info)
            }
            else -> {
                container.show(true)
                subtitleView.show(true)
                iconView.show(true)

                container.show(false)
            }
        }
    }
}
