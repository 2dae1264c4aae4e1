/*
 * Navigation entry for the notification settings screen. It declares no fields, so the parcel
 * constructor ignores the parcel and builds a plain instance. Each call to createFragment returns
 * a new CustomizeNotificationsFragment.
 */
package com.obnelor.reflog.features.settings.notifications

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

/**
 * The notification settings screen.
 */
class NotificationsSettingsScreen() : Screen<CustomizeNotificationsFragment>() {
    constructor(parcel: Parcel) : this()

    override fun createFragment(): CustomizeNotificationsFragment = CustomizeNotificationsFragment()

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<NotificationsSettingsScreen> {
        override fun createFromParcel(parcel: Parcel): NotificationsSettingsScreen = NotificationsSettingsScreen(parcel)
        override fun newArray(size: Int): Array<out NotificationsSettingsScreen?> = arrayOfNulls(size)
    }
}
