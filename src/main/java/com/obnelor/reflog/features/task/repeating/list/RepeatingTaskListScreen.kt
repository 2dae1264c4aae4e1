/*
 * Describes the repeating task list screen for the router. Each call creates a new
 * RepeatingTaskListFragment, and because the screen carries no state, it writes nothing to a
 * parcel and reads nothing back.
 */
package com.obnelor.reflog.features.task.repeating.list

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class RepeatingTaskListScreen() : Screen<RepeatingTaskListFragment>() {

    /**
     * The screen holds no state, so restoring it reads nothing from the parcel.
     */
    constructor(parcel: Parcel) : this()

    override fun createFragment(): RepeatingTaskListFragment {
        return RepeatingTaskListFragment()
    }

    /**
     * Both creator methods produce new screens. newArray returns an array whose slots are all
     * null.
     */
    companion object CREATOR : Parcelable.Creator<RepeatingTaskListScreen> {
        override fun createFromParcel(parcel: Parcel): RepeatingTaskListScreen = RepeatingTaskListScreen(parcel)

        override fun newArray(size: Int): Array<RepeatingTaskListScreen?> = arrayOfNulls(size)
    }
}
