/*
 * Router key for the task settings screen: each createFragment call returns a new
 * TaskSettingsFragment, and CREATOR lets the key be rebuilt from a Parcel.
 */
package com.obnelor.reflog.features.settings.task

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class TaskSettingsKey(
        val themeId: Int? = null
): Screen<TaskSettingsFragment>() {
    var isSelected: Boolean = false

    override fun createFragment(): TaskSettingsFragment {
        return TaskSettingsFragment()
    }

    /**
     * Reads nothing from the parcel, so a key rebuilt this way has a null themeId and isSelected
     * set to false.
     */
    constructor(parcel: Parcel) : this()

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TaskSettingsKey> {
        override fun createFromParcel(parcel: Parcel): TaskSettingsKey {
            return TaskSettingsKey(parcel)
        }

        override fun newArray(size: Int): Array<TaskSettingsKey?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * The task settings screen's other name.
 */
typealias TaskSettingsPath = TaskSettingsKey
