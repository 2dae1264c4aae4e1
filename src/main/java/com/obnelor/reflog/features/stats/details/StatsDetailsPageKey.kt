/*
 * A navigation key that creates a StatsDetailsPageFragment and holds no fields of its own, so
 * writing goes only through the Screen base class.
 */
package com.obnelor.reflog.features.stats.details

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class StatsDetailsPageKey() : Screen<StatsDetailsPageFragment>() {

    override fun createFragment(): StatsDetailsPageFragment {
        return StatsDetailsPageFragment()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int = 0

    /**
     * Reads nothing from the parcel; any field written in writeToParcel must be read here in the
     * same order.
     */
    constructor(parcel: Parcel) : this() {

    }

    /**
     * Android finds a Parcelable's creator through the static CREATOR field, which is why the
     * companion has this name.
     */
    companion object CREATOR : Parcelable.Creator<StatsDetailsPageKey> {

        override fun createFromParcel(parcel: Parcel): StatsDetailsPageKey {
            return StatsDetailsPageKey(parcel)
        }

        override fun newArray(size: Int): Array<StatsDetailsPageKey?> {
            return arrayOfNulls<StatsDetailsPageKey>(size)
        }
    }
}
