/*
 * Navigation key for the board screen, holding an optional key string. It creates a new
 * BoardScreenFragment, reports order 48, keeps the nav bar visible, and writes the key after the
 * superclass's parcel data.
 */
package com.obnelor.reflog.features.board

import android.os.Parcel
import android.os.Parcelable
import com.obnelor.reflog.base.BackNavigationOptions

class BoardScreenKey(val key: String? = null): BackNavigationOptions<BoardScreenFragment>() {

    private var hidden: Boolean = false

    override fun createFragment(): BoardScreenFragment = BoardScreenFragment()
    override fun getOrder() = 48
    override fun isHidden(): Boolean = hidden
    override val isNavBarVisible: Boolean get() = true

    companion object CREATOR : Parcelable.Creator<BoardScreenKey> {
        override fun createFromParcel(parcel: Parcel): BoardScreenKey = BoardScreenKey(parcel)
        override fun newArray(size: Int): Array<BoardScreenKey?> = arrayOfNulls(size)
    }

    /**
     * The as? cast yields null when the stored value was null or is not a String.
     */
    constructor(parcel: Parcel) : this(parcel.readValue(String::class.java.classLoader) as? String)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // writeValue also accepts a null key.
        parcel.writeValue(key)
    }

}
