/*
 * Router screen that opens UserRegisterFragment in pan soft-input mode, carrying an integer
 * fragment type that the companion sets to 0 or 1.
 */
package com.obnelor.reflog.features.user.register

import android.annotation.SuppressLint
import android.os.Parcel
import android.view.WindowManager
import app.router.Screen
import com.obnelor.reflog.features.user.register.fork.ForkFragment

@SuppressLint("ParcelCreator")
class RegisterScreen private constructor(val fragmentType: Int) : Screen<UserRegisterFragment>() {

    override fun createFragment(): UserRegisterFragment {
        return UserRegisterFragment()
    }

    override fun getSoftInputMode(): Int {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written after the superclass fields, so any reader must take it from the parcel in that
        // same order.
        dest.writeInt(fragmentType)
    }

    companion object {
        /**
         * The default screen uses type 0 and the alternate screen uses 1.
         */
        fun createDefaultScreen(): RegisterScreen {
            return RegisterScreen(0)
        }

        fun createAlternateScreen(): RegisterScreen {
            return RegisterScreen(1)
        }

        fun createForkFragment(): ForkFragment {
            return ForkFragment()
        }

        /**
         * Builds exactly what createForkFragment builds.
         */
        fun createForkFragmentVariant(): ForkFragment {
            return ForkFragment()
        }
    }
}

/** The register screen under the name its fragment uses. */
typealias UserRegisterPath = RegisterScreen
