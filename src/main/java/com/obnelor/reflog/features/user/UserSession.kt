/*
 * Contract for storing the signed-in user, named tokens and a device id; User pairs an id with an
 * email.
 */
package com.obnelor.reflog.features.user

interface UserSession {
    fun signIn(id: String, email: String)

    fun isSignedIn(): Boolean

    fun saveToken(tokenType: String, token: String)
    fun getToken(tokenType: String): String?

    fun saveAccessToken(token: String, expiresIn: String?)

    fun getDeviceId(): String

    data class User(val id: String, val email: String)
}
