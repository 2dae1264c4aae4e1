package com.obnelor.reflog.features.purchases

import app.router.Screen

/** Where every upgrade entry leads: the purchases screen, for one add-on's prompt or for all. */
object PurchaseRouter {
    fun createScreen(prompt: AddOnPrompt? = null): Screen<*> {
        return PurchasesListPath(prompt?.let { listOf(it.addOn) })
    }
}
