/*
 * Router screen for the date and time settings that carries no state, so reading it from a parcel
 * just creates a fresh screen.
 */
package com.obnelor.reflog.features.settings.date

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class DateTimeSettingsScreen(): Screen<DateTimeSettingsFragment>() {

    constructor(parcel: Parcel) : this()

    override fun createFragment(): DateTimeSettingsFragment {
        return DateTimeSettingsFragment()
    }

    override fun describeContents(): Int {
        return 0
    }

    class DateTimeSettingsScreenCreator: Parcelable.Creator<DateTimeSettingsScreen> {
        override fun createFromParcel(parcel: Parcel): DateTimeSettingsScreen {
            return DateTimeSettingsScreen(parcel)
        }

        override fun newArray(size: Int): Array<DateTimeSettingsScreen?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        /**
         * Exposes CREATOR as a static field, which is where Android's Parcelable machinery looks
         * for it.
         */
        @JvmField
        val CREATOR = DateTimeSettingsScreenCreator()
    }
}
