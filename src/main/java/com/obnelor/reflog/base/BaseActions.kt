package com.obnelor.reflog.base

interface BaseActions {

    /**
     * Anything a view model takes through dispatch.
     */
    interface Action
}
