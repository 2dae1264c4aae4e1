/*
 * Lets this package refer to BaseActions.Action by its short name.
 */
package com.obnelor.reflog.base.action

typealias Action = com.obnelor.reflog.base.BaseActions.Action
