package com.obnelor.reflog.signin

/*
 * Stand-in for Google Sign-In (play-services-auth is a host service, not part of this build): the
 * Google account of the device as the sign-in service hands it to the app, with an ID token the
 * backend accepts in place of a password. Nobody is signed in to the device until an account is
 * put there (a test's own call); without one, signing in ends cancelled.
 */
object GoogleSignInService {

    data class Account(val email: String, val idToken: String)

    @Volatile
    var deviceAccount: Account? = null

    /** The account the user picks, or null when the sign-in is cancelled. */
    fun signIn(): Account? = deviceAccount
}
