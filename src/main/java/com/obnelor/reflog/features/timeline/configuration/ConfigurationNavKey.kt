/*
 * Navigation key that opens ConfigurationFragment, optionally for a widget, and can be parcelled
 * through its creator. Only the superclass state is written, so the fields here come back as
 * defaults after restoration.
 */
package com.obnelor.reflog.features.timeline.configuration

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class ConfigurationNavKey(val widgetId: Int? = null): Screen<ConfigurationFragment>() {

    /**
     * Not written to the parcel, so a restored key always has this set to false.
     */
    var showDetails = false

    override fun createFragment(): ConfigurationFragment {
        return ConfigurationFragment()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    // The widget id is not parcelled, so a restored key always starts without one.
    constructor(parcel: Parcel) : this()

    companion object {
        // Android looks up this static CREATOR field to unparcel the key, and @JvmField exposes it
        // as a plain Java field.
        @JvmField val CREATOR = ConfigurationNavKeyCreator()
    }

    class ConfigurationNavKeyCreator : Parcelable.Creator<ConfigurationNavKey> {
        override fun createFromParcel(parcel: Parcel): ConfigurationNavKey {
            return ConfigurationNavKey(parcel)
        }

        override fun newArray(size: Int): Array<ConfigurationNavKey?> {
            return arrayOfNulls(size)
        }

    }

}
