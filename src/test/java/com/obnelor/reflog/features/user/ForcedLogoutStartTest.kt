/*
 * Checks what happens when the server refuses a session's refresh: the app signs the user out, and
 * after the activity resumes it shows a dialog. The dialog's positive button opens the sign-up
 * screen. Before the app starts, the test registers an account, stores a revoked refresh token,
 * and expires the server's access tokens for that account.
 */
package com.obnelor.reflog.features.user

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.obnelor.reflog.core.networking.AccountApi
import com.obnelor.reflog.features.user.register.UserRegisterFragment
import com.obnelor.reflog.start.idle
import com.obnelor.reflog.start.startApp
import com.obnelor.reflog.start.waitFor
import com.xiayihui.tools.R
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ForcedLogoutStartTest {
    /**
     * The rule starts a fresh server and signs out before each test, and stops the server after
     * it.
     */
    @get:Rule val backend = UserTestServer()

    @Test
    fun aRefusedSessionSignsOutAndTheAppOffersToSignInAgain() {
        AccountApi.register("fay@example.com", "secret123")
        val store = UserSessionStore.getInstance()
        store.saveToken("refresh_token", "revoked")
        backend.server.expireAccessTokens("fay@example.com")

        val controller = startApp("taskito://workspace")
        // The start's deferred work asks the server for the config; the refresh is refused.
        waitFor { ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS); (!store.isSignedIn()).takeIf { it } }
        // The dialog is looked for only after the activity has been paused and resumed.
        controller.pause().resume()
        idle()

        // Only an AlertDialog that is showing ends the wait.
        val dialog = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // topView waits until UserRegisterFragment is on top with a view, so this line is the
        // final check.
        controller.get().topView(UserRegisterFragment::class.java)
    }
}
