package com.obnelor.reflog.features.user.register.google

import android.content.Intent
import android.view.View
import android.widget.Toast
import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.AnalyticsEvent
import com.obnelor.reflog.base.BaseFragment
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.features.user.register.RegisterAction
import com.obnelor.reflog.signin.GoogleSignInService
import com.xiayihui.tools.R

/**
 * The "Sign in with Google" button of the login and register screens. The account the sign-in
 * service hands over goes to the view model as RegisterAction.ServiceSignIn; the backend signs it
 * in, or creates it. allowGoogleSigning: true on the login screen, false on the register screen
 * (only the analytics event differs).
 */
class GoogleLoginComponent(
    private val fragment: BaseFragment,
    private val allowGoogleSigning: Boolean,
    private val onGoogleSignIn: (Action) -> Unit
) {
    init {
        fragment.view?.findViewById<View>(R.id.google_sign_in)?.setOnClickListener { signIn() }
    }

    private fun signIn() {
        Analytics.log(AnalyticsEvent(if (allowGoogleSigning) "google_sign_in" else "google_sign_up"))
        val account = GoogleSignInService.signIn()
        if (account == null) {
            fragment.context?.let { Toast.makeText(it, R.string.google_sign_in_unavailable, Toast.LENGTH_SHORT).show() }
            return
        }
        onGoogleSignIn(RegisterAction.ServiceSignIn(account.email, account.idToken))
    }

    /**
     * The sign-in service answers at once, without an activity result, so there is never one to
     * take here: false lets the fragment handle it.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    fun handleResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        handleActivityResult(requestCode, resultCode, data)
}
