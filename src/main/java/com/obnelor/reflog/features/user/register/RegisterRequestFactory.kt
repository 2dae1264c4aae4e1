/*
 * Assembles RegisterRequest bodies for the two sign-up routes, token-based and password-based.
 * Both pull the same extra fields from shared state: the session's device ID, the stored FCM
 * token, a referral code, device JSON from DeviceInfo and the app locale.
 */
package com.obnelor.reflog.features.user.register

import app.ui.util.emptyAsNull
import com.obnelor.reflog.ReflogApp
import com.obnelor.reflog.core.networking.model.user.register.RegisterRequest
import com.obnelor.reflog.datetime.getLocale
import com.obnelor.reflog.features.user.UserSession
import com.obnelor.reflog.settings.SharedPreferencesSettings

object RegisterRequestFactory {
    /**
     * Password stays null and the service token goes into oauthToken.
     */
    fun buildTokenRequest(userStore: UserSession, email: String, token: String): RegisterRequest {
        val deviceId = userStore.getDeviceId()
        val fcmToken = SharedPreferencesSettings.instance.getFcmToken()
        // An empty stored referral code becomes null.
        val referralCode = SharedPreferencesSettings.instance.getString("referral_code", "").emptyAsNull()
        val deviceInfo = DeviceInfo.getDeviceInfoJson(ReflogApp.getInstance())
        val locale = ReflogApp.getInstance().getLocale().toString()

        return RegisterRequest(email = email, password = null, oauthToken = token, deviceId = deviceId, fcmToken = fcmToken,
                metadata = deviceInfo, langCode = locale, referralCode = referralCode)
    }

    /**
     * Mirrors buildTokenRequest with password set and oauthToken null, so a change to the shared
     * fields must be made in both.
     */
    fun buildPasswordRequest(userStore: UserSession, email: String, password: String): RegisterRequest {
        val deviceId = userStore.getDeviceId()
        val fcmToken = SharedPreferencesSettings.instance.getFcmToken()
        val referralCode = SharedPreferencesSettings.instance.getString("referral_code", "").emptyAsNull()
        val deviceInfo = DeviceInfo.getDeviceInfoJson(ReflogApp.getInstance())
        val locale = ReflogApp.getInstance().getLocale().toString()
        return RegisterRequest(email = email, password = password, oauthToken = null, deviceId = deviceId, fcmToken = fcmToken,
                metadata = deviceInfo, langCode = locale, referralCode = referralCode)
    }
}
