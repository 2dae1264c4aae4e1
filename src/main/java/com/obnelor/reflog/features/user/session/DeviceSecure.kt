package com.obnelor.reflog.features.user.session

import com.obnelor.reflog.features.user.UserSessionStore

/**
 * Records that this device is now tied to a signed-in account ("device_secure"), as the register
 * and sign-in screens do right after a successful sign-in.
 */
fun toggleDeviceSecure(secure: Boolean = true) {
    UserSessionStore.getInstance().setFlag("device_secure", secure)
}
