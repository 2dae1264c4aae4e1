/*
 * Describes the navigation target for the timeline widget configuration screen, carries the widget
 * id and makes it Parcelable. createFragment builds a new TimelineWidgetConfigurationFragment,
 * which can read the id back through getAppWidgetId. CREATOR rebuilds instances from a Parcel
 * through the secondary constructor.
 */
package com.obnelor.reflog.features.appwidgets.configure

import android.os.Parcel
import android.os.Parcelable
import com.obnelor.reflog.base.BackNavigationOptions

class TimelineWidgetPath(private val appWidgetId: Int): BackNavigationOptions<TimelineWidgetConfigurationFragment>() {

    constructor(parcel: Parcel) : this(parcel.readInt())

    override fun isRetainable(): Boolean = true

    override fun createFragment(): TimelineWidgetConfigurationFragment {
       return TimelineWidgetConfigurationFragment()
    }

    fun getAppWidgetId(): Int = appWidgetId

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(appWidgetId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = TimelineWidgetPathCreator()
    }

    class TimelineWidgetPathCreator: Parcelable.Creator<TimelineWidgetPath> {

        override fun createFromParcel(parcel: Parcel): TimelineWidgetPath {
            return TimelineWidgetPath(parcel)
        }

        override fun newArray(size: Int): Array<TimelineWidgetPath?> {
            return arrayOfNulls(size)
        }
    }
}
