/*
 * Two router screens that both open UnplannedTasksFragment and differ only in title string, list
 * kind and analytics name. Neither holds any state, so parcelling writes nothing and reading a
 * parcel just builds a fresh screen. The two top-level functions build the screens from a bundle
 * whose contents they ignore.
 */
package com.obnelor.reflog.features.note.unplanned

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import app.router.Screen
import com.xiayihui.tools.R

/**
 * Tasks with no date and no list.
 */
class UnplannedScreen() : Screen<UnplannedTasksFragment>(), ListScreen {
    override fun createFragment(): UnplannedTasksFragment = UnplannedTasksFragment()

    override fun getTitle(context: Context): String = context.getString(R.string.unplanned_tasks_screen_name)

    override val type: UnplannedKind = UnplannedKind.UNPLANNED_TASKS

    override val analyticsName: String = "unplanned tasks"

    // a root of the bottom bar (RouteConfig)
    override val isNavBarVisible: Boolean get() = true

    /**
     * No fields are written, so the parcel constructor reads nothing back.
     */
    override fun describeContents(): Int = 0

    constructor(parcel: Parcel) : this()

    /**
     * The Parcelable contract finds the creator through a static field named CREATOR, which is why
     * the companion carries that name.
     */
    companion object CREATOR : Parcelable.Creator<UnplannedScreen> {
        override fun createFromParcel(parcel: Parcel): UnplannedScreen = UnplannedScreen(parcel)

        override fun newArray(size: Int): Array<UnplannedScreen?> = arrayOfNulls(size)
    }
}

/**
 * Notes with no date.
 */
class UnplannedNotesScreen() : Screen<UnplannedTasksFragment>(), ListScreen {
    override fun createFragment(): UnplannedTasksFragment = UnplannedTasksFragment()

    override fun getTitle(context: Context): String = context.getString(R.string.unplanned_notes_screen_name)

    override val type: UnplannedKind = UnplannedKind.UNPLANNED_NOTES

    override val analyticsName: String = "unplanned notes"

    override fun describeContents(): Int = 0

    constructor(parcel: Parcel) : this()

    /**
     * Same pattern as the tasks screen, so a parcel always gives back a plain new screen.
     */
    companion object CREATOR : Parcelable.Creator<UnplannedNotesScreen> {
        override fun createFromParcel(parcel: Parcel): UnplannedNotesScreen = UnplannedNotesScreen(parcel)

        override fun newArray(size: Int): Array<UnplannedNotesScreen?> = arrayOfNulls(size)
    }
}

/**
 * The deep-link names of the two screens.
 */
typealias UnplannedTasksPath = UnplannedScreen
typealias UnplannedNotesPath = UnplannedNotesScreen

/**
 * The bundle is ignored because these screens take no arguments.
 */
@Suppress("UNUSED_PARAMETER")
fun toUnplannedTasksPath(bundle: Bundle): UnplannedScreen = UnplannedScreen()

@Suppress("UNUSED_PARAMETER")
fun toNotesPath(bundle: Bundle): UnplannedNotesScreen = UnplannedNotesScreen()
