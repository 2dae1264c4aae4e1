/*
 * Screen entry that opens CalendarSyncFragment. It carries no data, so parceling writes nothing
 * and rebuilds an empty request.
 */
package com.obnelor.reflog.features.calendar.sync

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

/**
 * The calendar import screen. It has no fields.
 */
class CalendarSyncRequest() : Screen<CalendarSyncFragment>() {

    override fun createFragment(): CalendarSyncFragment {
        return CalendarSyncFragment()
    }

    override fun describeContents(): Int = 0

    /**
     * Reads nothing from the parcel, because the screen has no fields to restore.
     */
    constructor(parcel: Parcel) : this()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalendarSyncRequest> {
            override fun createFromParcel(parcel: Parcel): CalendarSyncRequest = CalendarSyncRequest(parcel)

            override fun newArray(size: Int): Array<CalendarSyncRequest?> = arrayOfNulls(size)
        }
    }
}
