package com.obnelor.reflog.core.networking

import android.content.Context
import android.net.ConnectivityManager
import com.obnelor.reflog.ReflogApp

/**
 * Whether the device has a network right now. Calls check this before sending a request, so an
 * offline device fails fast with NetworkError.noConnection().
 */
object Connectivity {

    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        val manager = ReflogApp.requireInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }
}
