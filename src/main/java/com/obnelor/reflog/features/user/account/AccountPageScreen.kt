/*
 * Router screen that opens AccountPageFragment. It holds no fields of its own, so writing it to a
 * parcel only does what the base class writes. Restoring it goes through the no-argument
 * constructor.
 */
package com.obnelor.reflog.features.user.account

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class AccountPageScreen() : Screen<AccountPageFragment>() {
    override fun createFragment() = AccountPageFragment()

    /**
     * Reads nothing from the parcel because there are no fields to restore.
     */
    constructor(parcel: Parcel) : this()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = Creator()

    }

    class Creator : Parcelable.Creator<AccountPageScreen> {
        override fun createFromParcel(parcel: Parcel): AccountPageScreen {
            return AccountPageScreen(parcel)
        }

        override fun newArray(size: Int): Array<AccountPageScreen?> {
            return arrayOfNulls(size)
        }
    }
}
