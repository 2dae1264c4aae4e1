/*
 * Navigation entries for the theme screens. ThemePage has no fields and rebuilds itself from a
 * parcel without reading it. ThemeSettingsHost carries the selector's filter value and the style
 * resource of the theme to check. It writes both as ints to the parcel, and its parcel constructor
 * reads two ints back in filter-then-style order.
 */
package com.obnelor.reflog.features.settings.themes

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

/**
 * The theme settings screen: mode, single, day and night themes, night hours.
 */
class ThemePage() : Screen<ThemesFragment>() {
    constructor(parcel: Parcel) : this()

    override fun createFragment(): ThemesFragment = ThemesFragment()

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ThemePage> {
        override fun createFromParcel(parcel: Parcel): ThemePage = ThemePage(parcel)
        override fun newArray(size: Int): Array<out ThemePage?> = arrayOfNulls(size)
    }
}

/**
 * The theme selector for one filter (ThemeFilter value), opened with the theme of this style
 * checked.
 */
class ThemeSettingsHost(private val filter: Int, private val styleRes: Int) : Screen<ThemeSelectorFragment>() {
    /**
     * Reads the filter first and the style second, the same order in which writeToParcel writes
     * them.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt())

    fun getThemeKey(): Int = styleRes

    fun getFilterSource(): Int = filter

    override fun createFragment(): ThemeSelectorFragment = ThemeSelectorFragment()


    /**
     * The base class's parcel data is written first, then the two ints.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(filter)
        parcel.writeInt(styleRes)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ThemeSettingsHost> {
        override fun createFromParcel(parcel: Parcel): ThemeSettingsHost = ThemeSettingsHost(parcel)
        override fun newArray(size: Int): Array<out ThemeSettingsHost?> = arrayOfNulls(size)
    }
}
