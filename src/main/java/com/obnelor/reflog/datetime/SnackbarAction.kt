/*
 * Pairs a snackbar action's label text with the callback run on tap.
 */
package com.obnelor.reflog.datetime

import app.ui.util.UiText

data class SnackbarAction(
    val label: UiText,
    val onTap: () -> Unit
)
