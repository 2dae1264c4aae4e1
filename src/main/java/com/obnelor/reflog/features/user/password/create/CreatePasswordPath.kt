/*
 * Router screen that opens CreatePasswordFragment. It carries an optional token and whether an
 * existing password is being updated, and it saves and restores both through a Parcel.
 */
package com.obnelor.reflog.features.user.password.create

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class CreatePasswordPath(val token: String?, val isPasswordUpdated: Boolean): Screen<CreatePasswordFragment>() {
    override fun createFragment(): CreatePasswordFragment {
        return CreatePasswordFragment()
    }

    /**
     * The flag is stored as one byte. writeToParcel writes 1 for true, and any nonzero byte reads
     * back as true.
     */
    constructor(source: Parcel): this(
            source.readString(),
            source.readByte() != 0.toByte()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(token)
        dest.writeByte(if (isPasswordUpdated) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreatePasswordPath> = PathCreator()
    }

    private class PathCreator: Parcelable.Creator<CreatePasswordPath> {
        override fun createFromParcel(source: Parcel): CreatePasswordPath? {
            return CreatePasswordPath(source)
        }

        override fun newArray(size: Int): Array<CreatePasswordPath?> {
            return arrayOfNulls(size)
        }

    }
}
