/*
 * Walks the forgotten-password flow under Robolectric against the UserTestServer rule. An account
 * is registered and logged out through AccountApi, and the app opens on the sign-in deep link. The
 * test then moves through the register, login, reset, PIN and new-password screens, taking each
 * with topView and driving it with type and click. The result is judged by signing in directly
 * through AccountApi.
 */
package com.obnelor.reflog.features.user.password

import com.obnelor.reflog.core.networking.AccountApi
import com.obnelor.reflog.features.user.UserTestServer
import com.obnelor.reflog.features.user.click
import com.obnelor.reflog.features.user.login.UserLoginFragment
import com.obnelor.reflog.features.user.password.create.CreatePasswordFragment
import com.obnelor.reflog.features.user.password.reset.ResetPasswordFragment
import com.obnelor.reflog.features.user.password.verify.VerifyPinFragment
import com.obnelor.reflog.features.user.register.UserRegisterFragment
import com.obnelor.reflog.features.user.topView
import com.obnelor.reflog.features.user.type
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PasswordResetStartTest {
    @get:Rule val backend = UserTestServer()

    @Test
    fun resetThroughTheServersPinSetsAPasswordThatSignsIn() {
        AccountApi.register("cid@example.com", "secret123")
        AccountApi.logout()
        val activity = startApp("taskito://account/sign_in").get()
        activity.topView(UserRegisterFragment::class.java).click(R.id.login_cta)
        val login = activity.topView(UserLoginFragment::class.java)
        login.type(R.id.password, "")
        login.click(R.id.forgot_cta)

        val reset = activity.topView(ResetPasswordFragment::class.java)
        reset.type(R.id.email, "cid@example.com")
        reset.click(R.id.cta)

        val verify = activity.topView(VerifyPinFragment::class.java)
        // pinFor gives null when the server holds no PIN for that email, so the !! fails the test
        // here with a NullPointerException if the reset request never reached the server.
        verify.type(R.id.pin, backend.server.pinFor("cid@example.com")!!)
        verify.click(R.id.cta)

        val create = activity.topView(CreatePasswordFragment::class.java)
        create.type(R.id.password, "new-secret9")
        create.type(R.id.confirm_password, "new-secret9")
        create.click(R.id.cta)
        // The sign-in checks wait until the flow shows a dialog; waitFor throws an AssertionError
        // if none is showing within its 20 second default.
        waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }

        // The old password must fail too, so a new password that merely sat beside the old one
        // would not pass.
        assertFalse(AccountApi.signIn("cid@example.com", "secret123").isSuccess)
        assertTrue(AccountApi.signIn("cid@example.com", "new-secret9").isSuccess)
    }
}
