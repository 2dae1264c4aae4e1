/*
 * Router screen entry for the reset password flow. It creates a new ResetPasswordFragment each
 * time and carries no data, so the Parcel constructor and CREATOR ignore what the parcel contains.
 */
package com.obnelor.reflog.features.user.password.reset

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class ResetPasswordScreen() : Screen<ResetPasswordFragment>() {
    override fun createFragment(): ResetPasswordFragment {
        return ResetPasswordFragment()
    }

    constructor(parcel: Parcel) : this()

    companion object CREATOR : Parcelable.Creator<ResetPasswordScreen> {
        override fun createFromParcel(parcel: Parcel): ResetPasswordScreen {
            return ResetPasswordScreen(parcel)
        }

        override fun newArray(size: Int): Array<ResetPasswordScreen?> {
            return arrayOfNulls(size)
        }
    }
}
