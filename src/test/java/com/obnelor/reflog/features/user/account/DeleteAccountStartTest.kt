/*
 * Walks the account deletion path: a confirm dialog, then the method picker with the password as
 * its first entry, then the password form. The test then checks that the server no longer has the
 * user and that the session store is signed out. The remote config default for delete_account is
 * set to 1, and an account is registered, before the app opens at the account page.
 */
package com.obnelor.reflog.features.user.account

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.networking.AccountApi
import com.obnelor.reflog.features.user.UserSessionStore
import com.obnelor.reflog.features.user.UserTestServer
import com.obnelor.reflog.features.user.account.delete.DeleteAccountFragment
import com.obnelor.reflog.features.user.click
import com.obnelor.reflog.features.user.topView
import com.obnelor.reflog.features.user.type
import com.obnelor.reflog.start.idle
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.visibleTexts
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DeleteAccountStartTest {
    @get:Rule val backend = UserTestServer()

    @Test
    fun deleteAccountRemovesTheUserOnTheServer() {
        // Set before startApp. The test then expects "Delete account" on the account page.
        ReflogApp.getInstance().firebaseRemoteConfig.setDefaultsAsync(mapOf("delete_account" to 1L))
        AccountApi.register("dee@example.com", "secret123")
        val activity = startApp("taskito://account").get()
        val page = activity.topView(AccountPageFragment::class.java)
        waitFor { page.visibleTexts().takeIf { "Delete account" in it } }
        page.click(R.id.delete_cta)

        val confirm = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        (confirm as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The method picker: the password, the first choice.
        val picker = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && it !== confirm } }
        // Position and id 0 select the password method.
        picker.listView.performItemClick(null, 0, 0)
        idle()

        val form = activity.topView(DeleteAccountFragment::class.java)
        // The password is the one used at registration.
        form.type(R.id.password, "secret123")
        form.click(R.id.cta)

        // The block gives true once the server lacks the user, and null while it still has it.
        waitFor { (!backend.server.hasUser("dee@example.com")).takeIf { it } }
        assertFalse(UserSessionStore.getInstance().isSignedIn())
    }
}
