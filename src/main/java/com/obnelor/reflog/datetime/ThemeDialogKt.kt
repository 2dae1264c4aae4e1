/*
 * Creates MaterialAlertDialogBuilder instances themed with R.style.DialogTheme, from a Context or
 * from a Fragment.
 */
package com.obnelor.reflog.datetime

import android.content.Context
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.xiayihui.tools.R

/**
 * requireContext throws when the fragment is not attached.
 */
fun Fragment.themeDialogBuilderFor(): MaterialAlertDialogBuilder {
    return requireContext().themeDialogBuilder()
}

fun Context.themeDialogBuilder(): MaterialAlertDialogBuilder {
    return MaterialAlertDialogBuilder(this, R.style.DialogTheme)
}
