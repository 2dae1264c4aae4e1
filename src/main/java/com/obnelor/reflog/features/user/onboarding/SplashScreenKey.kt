/*
 * Parcelable screen key for the splash screen; it has no fields, so the parcel constructor reads
 * nothing and CREATOR just builds a fresh key that creates a SplashScreenFragment.
 */
package com.obnelor.reflog.features.user.onboarding

import android.os.Parcel
import android.os.Parcelable
import app.router.Screen

class SplashScreenKey() : Screen<SplashScreenFragment>() {

    override fun createFragment(): SplashScreenFragment {
        return SplashScreenFragment()
    }

    constructor(parcel: Parcel) : this()

    companion object CREATOR : Parcelable.Creator<SplashScreenKey> {
        override fun createFromParcel(parcel: Parcel): SplashScreenKey {
            return SplashScreenKey(parcel)
        }

        override fun newArray(size: Int): Array<SplashScreenKey?> {
            return arrayOfNulls(size)
        }
    }
}
