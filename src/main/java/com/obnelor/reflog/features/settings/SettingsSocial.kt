package com.obnelor.reflog.features.settings

/**
 * The row of social links at the bottom of the settings list.
 */
object SettingsSocial
