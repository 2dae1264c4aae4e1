/*
 * Router screen that opens DeleteAccountFragment and carries an optional token through Parcel
 * serialization. writeToParcel writes the superclass data and then the token, and the Parcel
 * constructor rebuilds the path by reading one string. A null token round-trips as null.
 */
package com.obnelor.reflog.features.user.account.delete

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class DeleteAccountPath(val token: String?) : Screen<DeleteAccountFragment>(){
    companion object {
        @JvmField val CREATOR = DeleteAccountPathCreator()
    }

    class DeleteAccountPathCreator internal constructor(): Parcelable.Creator<DeleteAccountPath> {
        override fun createFromParcel(source: Parcel): DeleteAccountPath {
            return DeleteAccountPath(source)
        }

        override fun newArray(size: Int): Array<DeleteAccountPath?> {
            return arrayOfNulls(size)
        }
    }

    override fun createFragment(): DeleteAccountFragment {
        return DeleteAccountFragment()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(this.token)
    }

    constructor(source: Parcel): this(source.readString())

    override fun describeContents() = 0
}
