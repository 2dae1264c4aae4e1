/*
 * Requests and checks runtime permissions on behalf of a fragment. The request result comes back
 * through the fragment's callback, where isGranted reads it.
 */
package com.obnelor.reflog.permission

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.obnelor.reflog.base.BaseFragment

class PermissionHelper(private val fragment: BaseFragment) {

    fun requestPermission(permission: String, requestCode: Int) {
        fragment.requestPermissions(arrayOf(permission), requestCode)
    }

    fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED
    }

    fun isGranted(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
        // Only the first result is examined, and an empty array counts as not granted.
        val finished = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        return finished
    }
}
