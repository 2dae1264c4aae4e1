package com.obnelor.reflog.widgets

/** datetime.TextChangeWatcher under the package name some screens import. */
typealias TextChangeWatcher = com.obnelor.reflog.datetime.TextChangeWatcher
