/*
 * Keeps the current state in a field mirrored by a MutableLiveData, and the three setters differ
 * in whether and how observers hear of a change.
 */
package com.obnelor.reflog.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

abstract class StateViewModel<STATE>(initialState: STATE): BaseViewModel<STATE>() {

    /**
     * The current state; subclasses read it as state or getState() and change it through the
     * setters below.
     */
    protected var state: STATE = initialState
        @JvmName("currentState") get
        private set

    private val stateLiveData = MutableLiveData<STATE>()

    override fun observeState(owner: LifecycleOwner, observe: (STATE) -> Unit) {
        stateLiveData.observe(owner, Observer {
            observe(it)
        })
    }

    protected fun getState(): STATE {
        return state
    }

    fun getLiveState(): LiveData<STATE> {
        return stateLiveData
    }

    /**
     * Changes only the field, so observers keep the last value sent by postState or setStateNow.
     */
    protected fun setState(newState: STATE) {
        state = newState
    }

    /**
     * postValue may be called from any thread and delivers later on the main thread, so after
     * quick successive posts observers may only see the last one.
     */
    protected fun postState(newState: STATE) {
        state = newState
        stateLiveData.postValue(newState)
    }

    /**
     * Setting value must happen on the main thread, and it notifies active observers
     * synchronously.
     */
    protected fun setStateNow(newState: STATE) {
        state = newState
        stateLiveData.value = newState
    }
}
