package com.obnelor.reflog.features.note.dates

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.obnelor.reflog.base.ResultBus
import org.threeten.bp.LocalDate

/**
 * Note lists show dates relative to today (overdue, tomorrow). When a screen comes back on a
 * later day than it was last shown, the lists are told to reload.
 */
object NoteDateSupport {

    fun attach(fragment: Fragment) {
        fragment.viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            private var shownOn: LocalDate = LocalDate.now()

            override fun onResume(owner: LifecycleOwner) {
                val today = LocalDate.now()
                if (today != shownOn) {
                    shownOn = today
                    ResultBus.notifyChanged()
                }
            }
        })
    }

    fun register(fragment: Fragment) = attach(fragment)
}

typealias NoteDatesRegistrar = NoteDateSupport
