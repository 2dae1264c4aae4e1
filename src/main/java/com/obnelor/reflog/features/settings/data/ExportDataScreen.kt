/*
 * Defines a router Screen that creates ExportDataFragment, with a Parcelable CREATOR that rebuilds
 * the screen from a parcel.
 */
package com.obnelor.reflog.features.settings.data

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class ExportDataScreen(): Screen<ExportDataFragment>() {

    /**
     * The screen holds no fields, so restoring it reads nothing from the parcel.
     */
    constructor(parcel: Parcel) : this() {

    }

    override fun createFragment(): ExportDataFragment = ExportDataFragment()

    companion object {
        @JvmField
        val CREATOR = ExportDataScreenCreator()
    }

    class ExportDataScreenCreator: Parcelable.Creator<ExportDataScreen> {
        override fun createFromParcel(parcel: Parcel): ExportDataScreen {
            return ExportDataScreen(parcel)
        }

        override fun newArray(size: Int): Array<ExportDataScreen?> {
            return arrayOfNulls(size)
        }

    }
}
