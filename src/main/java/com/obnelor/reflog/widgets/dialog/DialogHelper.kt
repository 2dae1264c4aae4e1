package com.obnelor.reflog.widgets.dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

/** The dialogs of widgets.dialogs, under the package name some screens import. */
typealias DialogHelper = com.obnelor.reflog.widgets.dialogs.DialogHelper

typealias DialogStyle = com.obnelor.reflog.widgets.dialogs.DialogStyle

typealias ProcessingDialog = com.obnelor.reflog.widgets.processing.ProcessingDialog

fun Context.showDialog(style: DialogStyle, onPositive: () -> Unit): AlertDialog =
    com.obnelor.reflog.widgets.dialogs.DialogHelper.show(this, style, onPositive)
