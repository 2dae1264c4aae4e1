/*
 * Holds one screen history as a stack, optionally seeded with a root screen. Router pushes and
 * pops on it, and trimToRoot removes every screen above the bottom one within the caller's
 * transaction.
 */
package app.router

import android.os.Bundle
import androidx.fragment.app.FragmentTransaction
import java.util.Stack

class RootStack(
    root: ResultScreen<*>? = null,
) {
    private val history: Stack<Screen<*>> = Stack()

    init {
        root?.let { history.push(it) }
    }

    fun push(path: Screen<*>, clearHistory: Boolean = false) {
        if (clearHistory)
            clear()
        history.push(path)
    }

    /**
     * Detaches the router from each popped screen, so cleared screens can no longer navigate.
     */
    fun clear() {
        while (!history.empty()) {
            history.pop().detachRouter()
        }
    }

    fun trimToRoot(transaction: FragmentTransaction, fragmentStates: Bundle) {
        if (isEmpty()) {
            return
        }
        // Loop stops at one screen, so the bottom screen is never removed; for example, [A, B, C]
        // becomes [A].
        while (history.size != 1) {
            val screen = history.pop()
            screen.peekFragment()?.let { fragment ->
                fragment.setExitTransition(null)
                transaction.remove(fragment)
            }
            fragmentStates.remove(screen.key())
        }
    }

    fun isEmpty(): Boolean = size() == 0

    fun size(): Int = history.size

    fun top(): Screen<*> {
        return history.peek()
    }

    fun pop(): Screen<*> {
        return history.pop()
    }

    fun getStack(): Stack<Screen<*>> {
        return history
    }
}
