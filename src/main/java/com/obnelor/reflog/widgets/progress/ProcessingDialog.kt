package com.obnelor.reflog.widgets.progress

/** widgets.processing.ProcessingDialog under the package name some screens import. */
typealias ProcessingDialog = com.obnelor.reflog.widgets.processing.ProcessingDialog
