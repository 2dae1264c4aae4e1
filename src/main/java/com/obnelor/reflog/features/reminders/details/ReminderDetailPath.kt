package com.obnelor.reflog.features.reminders.details

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.router.Screen
import app.router.ScreenArgs
import com.obnelor.reflog.deeplink.routes.RoutePath

/**
 * Opens the reminder editor: an existing reminder by id, or a new one when reminderId is null.
 */
class ReminderDetailPath(
    val reminderId: String?,
    val details: ReminderDetails? = null
) : Screen<ReminderDetailsFragment>() {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readParcelable(ReminderDetails::class.java.classLoader)
    )

    override fun createFragment(): ReminderDetailsFragment {
        return ReminderDetailsFragment()
    }

    override fun createArgs(): ScreenArgs {
        val args = ScreenArgs(RoutePath.REMINDER_PATH.path())
        args.putString("reminder_id", reminderId)
        return args
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reminderId)
        parcel.writeParcelable(details, flags)
    }

    companion object CREATOR : Parcelable.Creator<ReminderDetailPath> {
        override fun createFromParcel(parcel: Parcel): ReminderDetailPath {
            return ReminderDetailPath(parcel)
        }

        override fun newArray(size: Int): Array<ReminderDetailPath?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * The editor route under its other name.
 */
typealias ReminderDetailsPath = ReminderDetailPath

/**
 * Rebuilds the editor route from its saved args.
 */
fun toReminderDetailsPath(bundle: Bundle): ReminderDetailPath {
    return ReminderDetailPath(bundle.getString("reminder_id"))
}
