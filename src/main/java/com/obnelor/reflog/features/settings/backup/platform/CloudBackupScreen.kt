/*
 * Router screen that opens GoogleDriveFragment. It carries no data, so the Parcel constructor
 * reads nothing and CREATOR just builds a fresh screen.
 */
package com.obnelor.reflog.features.settings.backup.platform

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

/**
 * The Google Drive backup screen: sign in, back up, sign out.
 */
class CloudBackupScreen() : Screen<GoogleDriveFragment>() {
    constructor(parcel: Parcel) : this()

    override fun createFragment(): GoogleDriveFragment = GoogleDriveFragment()

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CloudBackupScreen> {
        override fun createFromParcel(parcel: Parcel): CloudBackupScreen = CloudBackupScreen(parcel)
        /**
         * Every slot of the new array is null.
         */
        override fun newArray(size: Int): Array<out CloudBackupScreen?> = arrayOfNulls(size)
    }
}
