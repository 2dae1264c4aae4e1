/*
 * Navigation screen that creates a new ReminderListFragment on each createFragment call. It holds
 * no state: the Parcel constructor reads nothing and delegates to the no-argument constructor.
 * CREATOR is a JvmField so that Android's Parcelable machinery finds it as a static field.
 */
package com.obnelor.reflog.features.reminders.list

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class ReminderListScreen(): Screen<ReminderListFragment>() {

    constructor(parcel: Parcel) : this()

    override fun createFragment(): ReminderListFragment {
        return ReminderListFragment();
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ReminderListScreen> = ReminderListScreenCreator()
    }

    private class ReminderListScreenCreator : Parcelable.Creator<ReminderListScreen> {
        override fun createFromParcel(parcel: Parcel): ReminderListScreen {
            return ReminderListScreen(parcel)
        }

        /**
         * Returns an array of nulls of the requested size, as the Creator contract expects.
         */
        override fun newArray(size: Int): Array<ReminderListScreen?> {
            return arrayOfNulls(size)
        }
    }
}
