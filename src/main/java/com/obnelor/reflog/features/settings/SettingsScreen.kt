/*
 * Defines the parcelable settings route, which builds a SettingsFragment with the navigation bar
 * hidden and carries one enabled flag. The flag travels through a parcel as a single byte, and
 * CREATOR rebuilds the screen through the parcel constructor.
 */
package com.obnelor.reflog.features.settings

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class SettingsScreen(private val enabled: Boolean = false) : Screen<SettingsFragment>() {
    override fun createFragment(): SettingsFragment {
        return SettingsFragment()
    }

    override val isNavBarVisible: Boolean
        get() = false

    fun isEnabled(): Boolean = enabled

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // Stores 1 for true and 0 for false.
        parcel.writeByte(if (enabled) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Any nonzero byte restores true, so only 0 gives false.
     */
    constructor(parcel: Parcel) : this(
            parcel.readByte() != 0.toByte()) {
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, which is where Android looks for a
         * Parcelable's creator.
         */
        @JvmField
        val CREATOR = SettingsScreenCreator()
    }

    class SettingsScreenCreator : Parcelable.Creator<SettingsScreen> {
        override fun createFromParcel(parcel: Parcel): SettingsScreen {
            return SettingsScreen(parcel)
        }

        override fun newArray(size: Int): Array<SettingsScreen?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * The hub's other name.
 */
typealias SettingsPath = SettingsScreen
