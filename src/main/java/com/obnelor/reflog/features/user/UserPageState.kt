/*
 * The user page's UI state; initialized starts false.
 */
package com.obnelor.reflog.features.user

data class UserPageState(val initialized: Boolean = false)
