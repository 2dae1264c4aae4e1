/*
 * Router screen key that builds a fresh LoginSyncFragment. It carries no data, so the Parcel
 * constructor reads nothing and CREATOR rebuilds an empty path.
 */
package com.obnelor.reflog.features.user.login

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class LoginSyncPath() : Screen<LoginSyncFragment>() {

    constructor(parcel: Parcel) : this()

    override fun createFragment(): LoginSyncFragment {
        return LoginSyncFragment()
    }

    class LoginSyncPathCreator : Parcelable.Creator<LoginSyncPath> {
        override fun createFromParcel(parcel: Parcel): LoginSyncPath =
                LoginSyncPath(parcel)

        override fun newArray(size: Int): Array<LoginSyncPath?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginSyncPath> = LoginSyncPathCreator()
    }
}
