/*
 * Router screen that creates VerifyPinFragment and carries the token the fragment sends as
 * Initialize. It keeps that token across parcelling by writing it after the parent's data and
 * reading it back in the parcel constructor.
 */
package com.obnelor.reflog.features.user.password.verify

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class VerifyPinPath(private val token: String): Screen<VerifyPinFragment>() {
    override fun createFragment(): VerifyPinFragment {
        return VerifyPinFragment()
    }

    fun getToken(): String {
        return token
    }

    /**
     * A null string read from the parcel becomes an empty token.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(token)
    }

    companion object CREATOR : Parcelable.Creator<VerifyPinPath> {
        override fun createFromParcel(parcel: Parcel): VerifyPinPath {
            return VerifyPinPath(parcel)
        }

        override fun newArray(size: Int): Array<VerifyPinPath?> {
            return arrayOfNulls(size)
        }
    }
}
