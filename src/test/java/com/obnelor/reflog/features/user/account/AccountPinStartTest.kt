/*
 * Walks the change-password path through an e-mail PIN, from the account page to a sign-in with
 * the new password. An account is registered on the server before the app opens at the account
 * page. The second entry of the picker dialog chooses the PIN. The PIN is then read from the
 * server and typed in, and the new password is entered twice. The final check signs in against the
 * server with the new password.
 */
package com.obnelor.reflog.features.user.account

import androidx.appcompat.app.AlertDialog
import com.obnelor.reflog.core.networking.AccountApi
import com.obnelor.reflog.features.user.UserTestServer
import com.obnelor.reflog.features.user.account.verify.VerificationFragment
import com.obnelor.reflog.features.user.click
import com.obnelor.reflog.features.user.password.create.CreatePasswordFragment
import com.obnelor.reflog.features.user.topView
import com.obnelor.reflog.features.user.type
import com.obnelor.reflog.start.idle
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.visibleTexts
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AccountPinStartTest {
    @get:Rule val backend = UserTestServer()

    @Test
    fun changePasswordThroughTheEmailPin() {
        AccountApi.register("pia@example.com", "secret123")
        val activity = startApp("taskito://account").get()
        val page = activity.topView(AccountPageFragment::class.java)
        // The click waits until the "Change password" text is visible on the page.
        waitFor { page.visibleTexts().takeIf { "Change password" in it } }
        page.click(R.id.change_password_cta)

        // The method picker: the e-mail PIN, the second choice.
        val picker = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        // Position and id 1 select the second entry of the picker's list.
        picker.listView.performItemClick(null, 1, 1)
        idle()

        val verify = activity.topView(VerificationFragment::class.java)
        // The block gives null until the server holds a PIN for this e-mail.
        val pin = waitFor { backend.server.pinFor("pia@example.com") }
        // The PIN is typed only once the verification screen shows "Verify".
        waitFor { verify.visibleTexts().takeIf { "Verify" in it } }
        verify.type(R.id.pin, pin)
        verify.click(R.id.cta)

        val create = activity.topView(CreatePasswordFragment::class.java)
        create.type(R.id.password, "new-secret9")
        // Both fields carry the same value, so the confirmation matches.
        create.type(R.id.confirm_password, "new-secret9")
        create.click(R.id.cta)
        // The test waits for a showing dialog other than the picker before checking the server.
        waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it !== picker } }

        assertTrue(AccountApi.signIn("pia@example.com", "new-secret9").isSuccess)
    }
}
