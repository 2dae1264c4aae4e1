/*
 * A router Screen that opens VerificationFragment for one AccountFlow and carries that flow
 * through a Parcel.
 */
package com.obnelor.reflog.features.user.account.verify

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen
import com.obnelor.reflog.features.user.account.AccountFlow
import com.obnelor.reflog.features.user.account.AccountFlowParser

class VerificationPath(val action: AccountFlow): Screen<VerificationFragment>() {

    override fun createFragment(): VerificationFragment {
        return VerificationFragment()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // The flow is stored only as its integer id; the parcel constructor below turns it back
        // with AccountFlowParser.fromId.
        dest.writeInt(action.id)
    }

    constructor(parcel: Parcel): this(AccountFlowParser.fromId(parcel.readInt()))

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this CREATOR to rebuild the screen from a parcel and to make arrays of it.
     */
    companion object CREATOR : Parcelable.Creator<VerificationPath> {
        override fun createFromParcel(parcel: Parcel): VerificationPath {
            return VerificationPath(parcel)
        }

        override fun newArray(size: Int): Array<VerificationPath?> {
            return arrayOfNulls(size)
        }
    }

}
