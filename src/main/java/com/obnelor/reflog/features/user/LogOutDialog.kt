package com.obnelor.reflog.features.user

import android.app.AlertDialog
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.core.networking.AccountApi
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.orders.OrderManager
import com.xiayihui.tools.R
import kotlinx.coroutines.launch

/**
 * Asks before signing out. On yes it signs out on the server and this device (the account's
 * entitlement goes with it) and answers true; on no it answers false.
 */
object LogOutDialog {
    fun confirm(fragment: BaseFragment, onResult: (Boolean) -> Unit) {
        AlertDialog.Builder(fragment.requireContext())
            .setTitle(R.string.log_out_title)
            .setPositiveButton(R.string.log_out_cta_label) { _, _ ->
                fragment.launch {
                    withIo { AccountApi.logout() }
                    OrderManager.instance.clearEntitlement()
                    onResult(true)
                }
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onResult(false) }
            .show()
    }
}
