package com.obnelor.reflog.features.reminders.details

import android.os.Parcel
import android.os.Parcelable

/**
 * Extras for a new reminder: createNew marks a reminder started from elsewhere (the list replaces
 * the editor once it is created), title prefills the form.
 */
data class ReminderDetails(
    val createNew: Boolean = false,
    val title: String? = null
) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readInt() == 1, parcel.readString())

    fun isNew(): Boolean = createNew

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (createNew) 1 else 0)
        parcel.writeString(title)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ReminderDetails> {
        override fun createFromParcel(parcel: Parcel): ReminderDetails = ReminderDetails(parcel)

        override fun newArray(size: Int): Array<ReminderDetails?> = arrayOfNulls(size)
    }
}
