/*
 * Limits a Material calendar to days whose timestamp lies strictly between two millisecond bounds.
 * It is Parcelable so the calendar constraints holding it can be saved and restored along with the
 * picker.
 */
package com.obnelor.reflog.widgets.pickers

import android.os.Parcel
import android.os.Parcelable
import com.google.android.material.datepicker.CalendarConstraints

class DateRangeValidator(private val startMillis: Long, private val endMillis: Long): CalendarConstraints.DateValidator {

        override fun isValid(date: Long): Boolean {
            // Both bounds are exclusive: a date equal to startMillis or endMillis is rejected.
            return date > startMillis && date < endMillis
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The write order must match the read order in the Parcel constructor, start before
            // end.
            parcel.writeLong(startMillis)
            parcel.writeLong(endMillis)
        }

        companion object CREATOR : Parcelable.Creator<DateRangeValidator> {
            override fun createFromParcel(parcel: Parcel): DateRangeValidator {
                return DateRangeValidator(parcel)
            }

            override fun newArray(size: Int): Array<DateRangeValidator?> {
                return arrayOfNulls(size)
            }
        }

        constructor(parcel: Parcel) : this(
                parcel.readLong(),
                parcel.readLong()
        )
    }
