package app.router

import android.view.Gravity
import androidx.transition.Slide
import androidx.transition.Transition

/**
 * A screen that can sit at the bottom of a root. Switching roots slides it in from the side of the
 * direction; a terminal one is never left for the parent root on back.
 */
abstract class ResultScreen<T : ScreenFragment> : Screen<T>() {

    open fun getSwitchTransition(direction: Boolean): Transition =
        Slide(if (direction) Gravity.END else Gravity.START)

    open fun isTerminal(): Boolean = false
}
