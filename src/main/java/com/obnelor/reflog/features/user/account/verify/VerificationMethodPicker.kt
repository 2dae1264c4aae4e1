/*
 * Lets the user choose a verification method from an option picker. Methods whose title or icon
 * resource gives null from nonZeroOrNull are left out, and the chosen item's id is turned back
 * into a VerificationMethod through VerificationMethodMapper.fromKey before onSelected runs.
 */
package com.obnelor.reflog.features.user.account.verify

import android.content.Context
import com.obnelor.reflog.datetime.nonZeroOrNull
import com.obnelor.reflog.widgets.pickers.OptionPicker
import com.xiayihui.tools.R

object VerificationMethodPicker {

    fun show(context: Context, methods: List<VerificationMethod>, onSelected: (VerificationMethod) -> Unit) {
        val options = methods.map {
            val title = it.titleRes.nonZeroOrNull()?.let { context.getString(it) }
            val iconRes = it.iconRes.nonZeroOrNull()

            if (title != null && iconRes != null) {
                OptionPicker.OptionItem(it.id, title, iconRes)
            } else {
                null
            }
        }.filterNotNull()

        OptionPicker.show(context, context.getString(R.string.account_additional_verification), options, null) {
            onSelected(VerificationMethodMapper.fromKey(it.id))
        }
    }
}
