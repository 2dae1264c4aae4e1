package com.obnelor.reflog.features.user.account

import com.obnelor.reflog.features.user.UserConfigHelper
import com.obnelor.reflog.datetime.withIo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** An account change that needs the user verified first. id is what a path parcels. */
enum class AccountFlow(val id: Int, val analyticsName: String) {
    CHANGE_PASSWORD(1, "change password"),
    DELETE_ACCOUNT(2, "delete account");
}

/** The account page's name for the same flows. */
typealias AccountAction = AccountFlow

object AccountFlowParser {
    /** An unknown id (from an older parcel) falls back to changing the password. */
    fun fromId(id: Int): AccountFlow = AccountFlow.values().firstOrNull { it.id == id } ?: AccountFlow.CHANGE_PASSWORD
}

/** After a sign-in: the account's configuration (its entitlement) is fetched at once. */
fun onUserLoggedIn() {
    @Suppress("OPT_IN_USAGE")
    GlobalScope.launch {
        withIo { UserConfigHelper.fetchConfig() }
    }
}
