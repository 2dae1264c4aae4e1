/*
 * The same short name for BaseActions.Action, for this package.
 */
package com.obnelor.reflog.base.actions

typealias Action = com.obnelor.reflog.base.BaseActions.Action
