/*
 * Navigation entry for the user page that creates a fresh UserPageFragment each time and keeps the
 * nav bar shown. CREATOR rebuilds it from a Parcel without reading any fields.
 */
package com.obnelor.reflog.features.user

import android.os.Parcel
import android.os.Parcelable
import com.obnelor.reflog.base.BackNavigationOptions

class UserPageEntry(): BackNavigationOptions<UserPageFragment>() {
    /**
     * Nothing is read from the parcel, so a restored entry starts with enabled = false.
     */
    constructor(parcel: Parcel) : this() {
    }

    private var enabled: Boolean = false

    override fun isEnabled() = enabled

    override fun createFragment(): UserPageFragment {
        return UserPageFragment()
    }

    override val isNavBarVisible: Boolean
        get() = true

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserPageEntry> = object : Parcelable.Creator<UserPageEntry> {
            override fun createFromParcel(parcel: Parcel): UserPageEntry {
                return UserPageEntry(parcel)
            }

            override fun newArray(size: Int): Array<UserPageEntry?> {
                return arrayOfNulls(size)
            }
        }
    }
}
