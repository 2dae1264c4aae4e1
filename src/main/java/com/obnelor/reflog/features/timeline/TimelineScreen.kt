/*
 * Describes the timeline as a navigation destination. It is always enabled, uses tab index 32,
 * keeps the nav bar visible, builds a new TimelineFragment each time and takes its theme color
 * from the colorPrimary attribute. Parceling carries no data of its own.
 */
package com.obnelor.reflog.features.timeline

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.ui.util.ColorUtils
import com.obnelor.reflog.base.BackNavigationOptions
import com.xiayihui.tools.R

class TimelineScreen(): BackNavigationOptions<TimelineFragment>() {

    override fun getEnabled(): Boolean = true

    override fun getTabIndex(): Int = 32

    override val isNavBarVisible: Boolean get() = true

    override fun createFragment(): TimelineFragment {
        return TimelineFragment()
    }

    override fun getThemeColor(context: Context): Int {
        return ColorUtils.getAttrColor(context, R.attr.colorPrimary)
    }

    /**
     * Nothing is read from the parcel, so a restored instance is built exactly like a new one.
     */
    constructor(parcel: Parcel) : this()

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<TimelineScreen> {

            override fun createFromParcel(parcel: Parcel): TimelineScreen {
                return TimelineScreen(parcel)
            }

            override fun newArray(size: Int): Array<TimelineScreen?> {
                return arrayOfNulls(size)
            }
        }
    }
}
