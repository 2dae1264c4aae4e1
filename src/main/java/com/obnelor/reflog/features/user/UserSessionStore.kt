/*
 * Persists the user's session in SharedPreferences: identity, tokens with their creation time and
 * expiry, flags and a device id. The single instance from getInstance picks its storage once. It
 * uses an encrypted "user_secure" file under an AES256-GCM master key. If that setup throws, or
 * threw on an earlier launch, it uses the plain "user" file, and a "plain_fallback" flag stored
 * there records the choice. A user counts as signed in only when id, email and an access token are
 * all stored. signOut removes those and the token metadata but keeps flags and the device id.
 */
package com.obnelor.reflog.features.user

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import app.ui.util.emptyAsNull
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.Analytics2
import com.obnelor.reflog.analytics.AnalyticsEvent
import com.obnelor.reflog.datetime.logException
import com.obnelor.reflog.datetime.nonZeroLongOrNull
import com.obnelor.reflog.datetime.zonedDateTimeOf
import org.threeten.bp.ZonedDateTime
import java.util.UUID

@SuppressLint("ApplySharedPref")
class UserSessionStore private constructor(context: Context): UserSession {
    /**
     * Always the plain "user" file; it holds the fallback flag even when preferences points at the
     * encrypted file.
     */
    private val plainPreferences: SharedPreferences
    private var preferences: SharedPreferences

    init {
        val applicationContext = context.applicationContext
        plainPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE)

        // While this flag is set, the encrypted store is not tried, so session data stays in one
        // file across launches.
        if (plainPreferences.getBoolean("plain_fallback", false)) {
            preferences = plainPreferences
        } else {
            try {
                val masterKey = MasterKey.Builder(applicationContext)
                        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                        .build()

                preferences = EncryptedSharedPreferences.create(applicationContext, "user_secure", masterKey,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)

            } catch (e : Exception) {
                logException(e)

                // Any exception during key or file setup lands here, and the store keeps working
                // in plain mode.
                preferences = plainPreferences
                plainPreferences.edit().putBoolean("plain_fallback", true).apply()

                Analytics.track(AnalyticsEvent("fallback_plain_user_store"))
            }
        }
    }

    companion object {
        private lateinit var _instance: UserSessionStore

        fun getInstance(): UserSessionStore {
            // The lock makes concurrent first calls share one store, built from the application
            // instance.
            synchronized(this) {
                if (!::_instance.isInitialized) {
                    _instance = UserSessionStore(ReflogApp.getInstance())
                }

                return _instance
            }
        }
    }

    override fun signIn(id: String, email: String) {
        Analytics2.setValue("signed_in", 1)
        // Clears any pending forced-logout message and writes id and email in one synchronous
        // commit.
        preferences.edit().apply {
            putBoolean("should_show_forced_logged_out_message", false)
            putString("user_id", id)
            putString("email", email)
            commit()
        }
    }

    override fun isSignedIn(): Boolean {
        // Both parts are needed: a stored user without a non-empty access token counts as signed
        // out.
        return getUser() != null && getToken("access_token") != null
    }

    override fun saveToken(tokenType: String, token: String) {
        preferences.edit().putString(tokenType, token).commit()
        // The token and its timestamp are two separate commits, stored under tokenType and
        // tokenType + "_created_at".
        saveTokenTimestamp(tokenType, ZonedDateTime.now())
    }

    override fun getToken(tokenType: String): String? {
        return preferences.getString(tokenType, null)?.emptyAsNull()
    }

    override fun saveAccessToken(token: String, expiresIn: String?) {
        saveToken("access_token", token)
        if (expiresIn != null) {
            // A non-numeric value such as "3600s" is ignored; "3600" is stored as 3600 under
            // "access_token_expiry". The token itself is saved either way.
            val i = expiresIn.toIntOrNull()
            if (i != null) {
                saveTokenExpiry("access_token", i)
            }
        }
    }

    fun getFlag(key: String, defaultValue: Boolean): Boolean {
        return preferences.getBoolean(key, defaultValue)
    }

    fun setFlag(key: String, value: Boolean) {
        // Unlike the other writers here, this uses apply, so the write finishes in the background.
        preferences.edit().putBoolean(key, value).apply()
    }

    fun getTokenCreatedAt(tokenType: String): ZonedDateTime? {
        // The timestamp is stored in epoch seconds with 0 as the default, so a missing value maps
        // to null instead of the epoch.
        return preferences.getLong(tokenType + "_created_at", 0).nonZeroLongOrNull()?.let { zonedDateTimeOf(it) }
    }

    fun signOut(forced: Boolean) {
        Analytics2.setValue("signed_in", 0)
        preferences.edit().apply {
            // A non-forced sign-out leaves this flag as it was; only signIn clears it.
            if (forced) {
                putBoolean("should_show_forced_logged_out_message", true)
            }

            remove("user_id")
            remove("email")

            // Removes six keys in total: each token plus its "_expiry" and "_created_at" entries.
            for (key in listOf("access_token", "refresh_token")) {
                remove(key)
                remove(key + "_expiry")
                remove(key + "_created_at")
            }

            commit()
        }
    }

    fun getUser(): UserSession.User? {
        val id = preferences.getString("user_id", null)?.emptyAsNull()
        if (id != null) {
            val email = preferences.getString("email", null)?.emptyAsNull()
            if (email != null) {
                return UserSession.User(id, email)
            }
        }

        return null
    }

    fun saveTokenExpiry(tokenType: String, i: Int) {
        preferences.edit().putInt(tokenType + "_expiry", i).commit()
    }

    fun saveTokenTimestamp(tokenType: String, timestamp: ZonedDateTime) {
        // Only epoch seconds are kept, so the zone is dropped and getTokenCreatedAt rebuilds the
        // time through zonedDateTimeOf.
        preferences.edit().putLong(tokenType + "_created_at", timestamp.toEpochSecond()).commit()
    }

    override fun getDeviceId(): String {
        val key = "device_id"
        var deviceId = preferences.getString(key, null)?.emptyAsNull()

        // A random UUID is created once and committed, and later calls read it back. signOut does
        // not remove it.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString()
            preferences.edit().putString(key, deviceId).commit()
        }

        return deviceId!!
    }

    /**
     * When signed out, block is not run and null is returned, so a null result from block looks
     * the same as being signed out.
     */
    suspend fun <T> runIfSignedIn(block: suspend () -> T): T? {
        return if (isSignedIn()) {
            block()
        } else {
            null
        }
    }
}
