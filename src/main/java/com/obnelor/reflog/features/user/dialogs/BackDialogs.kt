/*
 * Shows two confirmation dialogs that share a title and button labels but differ in message. In
 * both, the positive button navigates back through the given screen and does nothing when the
 * screen is null. The negative button's listener is empty, so choosing it leaves the user where
 * they are. The interrupt variant can also log an analytics event on confirm.
 */
package com.obnelor.reflog.features.user.dialogs

import android.content.Context
import android.content.DialogInterface
import app.router.Screen
import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.AnalyticsEvent
import com.obnelor.reflog.datetime.themeDialogBuilder
import com.xiayihui.tools.R

object BackDialogs {

    fun showBackConfirmDialog(context: Context, screen: Screen<*>?) {
        context.themeDialogBuilder()
                .setTitle(R.string.create_password_back_dialog_title)
                .setMessage(R.string.create_password_back_dialog_message)
                .setPositiveButton(R.string.create_password_back_dialog_cta) { _, _ ->
                    screen?.goBack()
                }
                .setNegativeButton(R.string.create_password_back_dialog_no) { _, _ ->

                }
                .show()
    }

    fun showInterruptDialog(context: Context, screen: Screen<*>?, event: AnalyticsEvent? = null) {
        context.themeDialogBuilder()
                .setTitle(R.string.create_password_back_dialog_title)
                .setMessage(R.string.process_interrupt_dialog_message)
                .setPositiveButton(R.string.create_password_back_dialog_cta) { _, _ ->
                    event?.let { Analytics.track(it) }
                    // The event, when one was given, is tracked before navigating back and only on
                    // confirm, so cancelling logs nothing.
                    screen?.goBack()
                }
                .setNegativeButton(R.string.create_password_back_dialog_no) { _, _ ->

                }
                .show()
    }

}
