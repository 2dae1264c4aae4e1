/*
 * Navigation key that opens ConfigurationFragment for one specific widget and carries that widget
 * id through parcelling.
 */
package com.obnelor.reflog.features.timeline.configuration

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class WidgetConfigurationNavKey(val widgetId: Int): Screen<ConfigurationFragment>() {
    override fun createFragment(): ConfigurationFragment {
        return ConfigurationFragment()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // Unlike in ConfigurationNavKey, the widget id is written here, so it survives
        // restoration.
        parcel.writeInt(widgetId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Rebuilds the key from the Int read back from the parcel.
     */
    constructor(parcel: Parcel) : this(parcel.readInt())

    companion object {
        // Static CREATOR field that Android uses to unparcel this key; @JvmField exposes it to
        // Java.
        @JvmField val CREATOR = WidgetConfigurationNavKeyCreator()
    }

    class WidgetConfigurationNavKeyCreator: Parcelable.Creator<WidgetConfigurationNavKey> {
        override fun createFromParcel(parcel: Parcel): WidgetConfigurationNavKey {
            return WidgetConfigurationNavKey(parcel)
        }

        override fun newArray(size: Int): Array<WidgetConfigurationNavKey?> {
            return arrayOfNulls(size)
        }
    }
}
