/*
 * Screen key for the login screen: it creates a UserLoginFragment, asks for pan-style soft input
 * adjustment and carries an integer value, which the companion fixes at 0, 1 or 2 for the default,
 * secondary and alternate keys.
 */
package com.obnelor.reflog.features.user.login

import android.annotation.SuppressLint
import android.os.Parcel
import android.view.WindowManager
import app.router.Screen

@SuppressLint("ParcelCreator")
class UserLoginKey private constructor(val value: Int): Screen<UserLoginFragment>() {

    override fun createFragment(): UserLoginFragment {
        return UserLoginFragment()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // The value is written after the base class's fields, so a reader must read those first.
        parcel.writeInt(value)
    }

    override fun getSoftInputMode(): Int {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
    }

    companion object {

        fun createDefault(): UserLoginKey {
            return UserLoginKey(0)
        }

        fun createAlternate(): UserLoginKey {
            return UserLoginKey(2)
        }

        fun createSecondary(): UserLoginKey {
            return UserLoginKey(1)
        }
    }
}

/** The login screen under the name its fragment and the register screen use. */
typealias UserLoginPath = UserLoginKey
