package com.obnelor.reflog.widgets.dialogs

/** widgets.processing.ProcessingDialog under the package name some screens import. */
typealias ProcessingDialog = com.obnelor.reflog.widgets.processing.ProcessingDialog
