package com.obnelor.reflog.features.settings.backup.platform

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.obnelor.reflog.signin.GoogleSignInService

/**
 * Google sign-in for the Drive backup. The account picked is remembered, so later syncs find it
 * without asking again.
 */
class GoogleLoginProvider(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences("gdrive_login", Context.MODE_PRIVATE)

    /**
     * Asks the sign-in service for an account and hands the outcome to the fragment under
     * REQUEST_CODE, as the sign-in screen would.
     */
    fun signIn(fragment: Fragment) {
        val account = GoogleSignInService.signIn()
        if (account != null) {
            prefs.edit().putString("email", account.email).putString("token", account.idToken).apply()
        }
        @Suppress("DEPRECATION")
        fragment.onActivityResult(REQUEST_CODE, if (account != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
    }

    fun signOut() {
        prefs.edit().clear().apply()
    }

    /** The account signed in last, or null. */
    fun getAccount(): GoogleSignInService.Account? = lastSignedInAccount()

    fun lastSignedInAccount(): GoogleSignInService.Account? {
        val email = prefs.getString("email", null) ?: return null
        return GoogleSignInService.Account(email, prefs.getString("token", "") ?: "")
    }

    companion object {
        const val REQUEST_CODE = 124
    }
}
