package com.obnelor.reflog.features.calendar.yeardays

import android.os.Parcel
import android.os.Parcelable

/**
 * A day of the year, stored as its month and its day of the month.
 */
data class YearDay(val month: Int, val day: Int): Parcelable {
    /**
     * Fields are read in the same order writeToParcel writes them: month first, then day.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(month)
        parcel.writeInt(day)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a Parcelable's creator through the static field named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<YearDay> {
        override fun createFromParcel(parcel: Parcel): YearDay {
            return YearDay(parcel)
        }

        override fun newArray(size: Int): Array<YearDay?> {
            return arrayOfNulls(size)
        }
    }

}
