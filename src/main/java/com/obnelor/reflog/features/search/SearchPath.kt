/*
 * Describes the search screen as a back-navigable destination that builds a SearchFragment and can
 * be saved in a Parcel. The root flag decides whether the screen is fixed and visible. The
 * optional query travels with it so the search screen can read it back through getQuery.
 */
package com.obnelor.reflog.features.search

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.ui.util.ColorUtils
import com.obnelor.reflog.base.BackNavigationOptions
import com.xiayihui.tools.R

class SearchPath(private val isRoot: Boolean = false, private val query: String?): BackNavigationOptions<SearchFragment>() {

    override fun isActive(): Boolean {
        return active
    }

    override fun isFixed(): Boolean {
        return isRoot
    }

    override fun isVisible(): Boolean {
        return isRoot
    }

    private var active = false

    /**
     * Rebuilds from a Parcel: any nonzero byte means root, then the query string, which may be
     * null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readByte() != 0.toByte(),
            parcel.readString())

    fun getQuery(): String? = query

    override fun getContainerId(): Int {
        return 32
    }

    override fun createFragment(): SearchFragment {
        return SearchFragment()
    }

    override fun getPrimaryColor(context: Context): Int {
        return ColorUtils.resolveColor(context, R.attr.colorPrimary)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // The root flag is stored as a single byte, 1 or 0, and read back with the nonzero check
        // in the Parcel constructor.
        parcel.writeByte(if (isRoot) 1 else 0)
        parcel.writeString(query)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SearchPath> {
        override fun createFromParcel(parcel: Parcel): SearchPath {
            return SearchPath(parcel)
        }

        override fun newArray(size: Int): Array<SearchPath?> {
            return arrayOfNulls(size)
        }
    }
}
