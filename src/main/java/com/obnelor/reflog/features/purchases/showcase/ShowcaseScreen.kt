/*
 * Defines a parcelable router screen whose only job is to create the showcase fragment. It carries
 * no state of its own: the parcel constructor reads nothing, and writing to a parcel only
 * delegates to the base class.
 */
package com.obnelor.reflog.features.purchases.showcase

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class ShowcaseScreen(): Screen<ShowcaseScreenFragment>() {

    /**
     * Called by CREATOR when the screen is restored; it reads nothing, so a restored screen is the
     * same as a new one.
     */
    constructor(parcel: Parcel): this()

    override fun createFragment(): ShowcaseScreenFragment {
        return ShowcaseScreenFragment()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR: Parcelable.Creator<ShowcaseScreen> {
        override fun createFromParcel(parcel: Parcel): ShowcaseScreen {
            return ShowcaseScreen(parcel)
        }

        override fun newArray(size: Int): Array<ShowcaseScreen?> {
            return arrayOfNulls(size)
        }
    }
}
