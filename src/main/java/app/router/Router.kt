/*
 * Drives fragment navigation across several named root stacks, one of which is current at a time.
 * Each navigation call changes the current stack and builds one FragmentTransaction, which
 * commitScreen adds or attaches and commits before it syncs nav bar visibility, colour and soft
 * input mode and calls onMovedTo. Fragments left behind by navigateTo or a root switch have their
 * state put into fragmentStates and are parked in detachedFragments, then detached in one delayed
 * batch. saveState and restoreState carry the per-root histories and fragmentStates across
 * recreation.
 */
package app.router

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.ui.util.animate
import app.ui.util.emptyAsNull
import app.ui.util.show
import com.xiayihui.tools.R

class Router(
    val activity: AppCompatActivity,
    roots: Map<String, RootStack>,
    private val containerId: Int,
    private val onMovedTo: (Screen<*>) -> Unit,
    private val onRemoved: (Screen<*>) -> Unit,
    private val onRootChanged: (rootKey: String) -> Unit,
    private val onFinished: () -> Unit,
) {
    private val manager: FragmentManager = activity.supportFragmentManager
    private val roots = roots
    /**
     * Stays empty until setInitialRoot, startRoot or a restore sets it; while no root matches,
     * currentRootStack is null and most operations return early.
     */
    private var currentRoot = ""

    /**
     * Parked fragments keyed by screen key; commitScreen drops an entry when its screen is shown
     * again.
     */
    private val detachedFragments = HashMap<String, Fragment>()
    /**
     * Saved fragment states keyed by screen key, read back by Screen.restoreFragment; popped or
     * trimmed screens lose their entries.
     */
    private var fragmentStates = Bundle()

    /**
     * Root that backToParentRoot switches to from a single-screen stack; null or empty disables
     * that switch.
     */
    private var pendingPath: String? = null

    private var started = false

    private val currentRootStack: RootStack?
        get() = roots[currentRoot]

    fun getCurrentRoot(): String = currentRoot

    private val topFragment
        get() = currentRootStack?.top()?.peekFragment()

    /**
     * With no top fragment, the router consumes back; otherwise the fragment decides via
     * canGoBack.
     */
    private val shouldConsumeBack: Boolean get() = topFragment?.canGoBack() ?: true

    private val handler = Handler()
    private val delayMillis = 480L
    /**
     * Skipped when the manager is destroyed or its state is saved, since a commit then would
     * throw. Entries stay in the map, and the isDetached check keeps later runs from detaching
     * them twice.
     */
    private val clearRunnable = Runnable {
        if (manager.isDestroyed || manager.isStateSaved) {
            return@Runnable
        }
        if (detachedFragments.isNotEmpty()) {
            manager.beginTransaction()
                .let { t ->
                    for (fragment in detachedFragments.values) {
                        if (!fragment.isDetached)
                            t.detach(fragment)
                    }
                    t.commit()
                }
        }
    }

    /**
     * Each call cancels the pending run and restarts the delay, so rapid navigation yields one
     * detach batch after the last call.
     */
    private fun scheduleTrim() {
        handler.removeCallbacks(clearRunnable)
        handler.postDelayed(clearRunnable, delayMillis)
    }

    /**
     * 現在のアクティブなRootのスタックに存在する1番上のScreenをあらわす
     */
    @get:JvmName("currentScreenValue")
    val currentScreen: Screen<*>?
        get() = currentRootStack?.top()

    fun getCurrentScreen(): Screen<*>? = currentScreen

    private val navBarContainer: ViewGroup? = activity.findViewById(R.id.bottom_nav_bar)

    init {
        activity.resources.getDimensionPixelOffset(R.dimen.bottom_bar_height)
    }

    /**
     * Enter transitions are set only for fragments added here, and only when restore is true. A
     * ResultScreen with a direction uses its switch transition, and other screens use their enter
     * animation. The transaction is committed here, so callers must not commit it again.
     */
    private fun commitScreen(
        screen: Screen<*>,
        t: FragmentTransaction,
        restore: Boolean,
        direction: Boolean? = null
    ) {
        screen.setRouter(this)

        val fragment = screen.getFragment()
        fragment.setScreen(screen)

        if (!fragment.isAdded) {
            t.add(containerId, fragment, screen.key())
            if (restore) {
                if (direction != null && screen is ResultScreen<*>) {
                    fragment.setEnterTransition(screen.getSwitchTransition(direction))
                } else {
                    fragment.setEnterTransition(screen.getEnterAnimation())
                }
            } else {
                fragment.setEnterTransition(null)
            }
        }
        detachedFragments.remove(screen.key())
        t.attach(fragment)
        t.commitAllowingStateLoss()
        updateNavBarVisibility(screen.isNavBarVisible)
        // The navigation bar colour is animated only on API 27 and above, and only when it differs
        // from the screen's colour.
        if (Build.VERSION.SDK_INT >= 27) {
            val navBarColor = screen.getNavBarColor(activity)
            if (activity.window.navigationBarColor != navBarColor) {
                animate(
                    activity.window.navigationBarColor, navBarColor,
                    300,
                ) {
                    activity.window.navigationBarColor = it
                }
            }
        }
        if (activity.window.attributes.softInputMode != screen.getSoftInputMode()) {
            activity.window.setSoftInputMode(screen.getSoftInputMode())
        }
        onMovedTo(screen)
    }

    /**
     * Removes the trimmed fragments and attaches the root screen in one transaction; an empty or
     * single-screen stack is left alone.
     */
    private fun restoreTop() {
        val rootStack = currentRootStack ?: return
        if (rootStack.size() <= 1) {
            return
        }

        val t = manager.beginTransaction()
        rootStack.trimToRoot(t, fragmentStates)
        if (rootStack.size() >= 1) { // 上でroots.trimを呼んでいるので大抵は1
            val screen = rootStack.top()
            commitScreen(screen, t, false)
        }
    }

    /**
     * Unknown keys are ignored; clear detaches the router from the old screens before the list is
     * pushed in order.
     */
    private fun restoreRootStack(rootKey: String, list: List<Screen<*>>) {
        val rs = roots[rootKey] ?: return
        rs.clear()
        list.forEach { screen ->
            rs.push(screen)
        }
    }

    /**
     * Each root restores independently, so a missing or unreadable list leaves only that root
     * untouched.
     */
    fun restoreRootState(bundle: Bundle) {
        roots.keys.toList().forEach { rootKey ->
            try {
                val screens =
                    bundle.getParcelableArrayList<Screen<*>>(rootKey)
                        ?: run {
                            Log.e(TAG, "history bundle does not have parcelable array list for $rootKey")
                            return@forEach
                        }

                restoreRootStack(rootKey, screens)
            } catch (e: Exception) {
                Log.e(TAG, "failed to restore history for $rootKey")
                e.printStackTrace()
            }
        }

        currentRoot = bundle.getString("current_root", "")
    }

    /**
     * Expects the bundle shape written by saveState. Only the current root's top fragment is
     * looked up here; other screens are looked up when switchRoot or popScreen shows them again.
     */
    fun restoreState(bundle: Bundle) {
        val stack = bundle.getBundle("history") ?: run {
            Log.d(TAG, "history bundle not found")
            return
        }
        // Without saved states, the existing fragmentStates is kept.
        bundle.getBundle("fragmentStates")?.let {
            fragmentStates = it
        }

        restoreRootState(stack)

        // An empty key stops here, leaving the empty currentRoot read by restoreRootState.
        val rootKey = stack.getString("current_root", "").emptyAsNull() ?: run {
            Log.e(TAG, "current_root is not available in history")
            return
        }
        currentRoot = rootKey

        val rootStack = currentRootStack ?: return
        if (!rootStack.isEmpty()) {
            val screen = rootStack.top()
            screen.restoreFragment(manager, fragmentStates)
        }
    }

    /**
     * Matches by the class of each root's top screen; an empty root (the timeline before it is
     * seeded) matches nothing. The first match in map iteration order wins.
     */
    fun rootKeyFor(path: Screen<*>): String? = roots
        .entries
        .firstOrNull { (_, rootStack) ->
            !rootStack.isEmpty() && rootStack.top()::class.java == path::class.java
        }?.key

    /**
     * Each stack is copied as an ArrayList of Parcelable screens under its root key, which are the
     * keys restoreRootState reads.
     */
    fun saveHistory(): Bundle {
        val stack = Bundle()
        roots.keys.toList().forEach { rootKey ->
            stack.putParcelableArrayList(
                rootKey,
                ArrayList(roots[rootKey]?.getStack() ?: return@forEach)
            )
        }

        stack.putString("current_root", currentRoot)
        return stack
    }

    fun saveState(): Bundle {
        val result = Bundle()

        val tmp = saveHistory()

        // Only each root's top fragment is saved here, and only if it is added; lower screens were
        // saved when navigateTo or switchRoot left them.
        roots
            .values.forEach { rootStack ->
                if (!rootStack.isEmpty()) {
                    val screen = rootStack.top()
                    screen.peekFragment()?.let { fragment ->
                        if (fragment.isAdded) {
                            manager.putFragment(fragmentStates, screen.key(), fragment)
                        }
                    }
                }
            }

        result.putBundle("history", tmp)
        result.putBundle("fragmentStates", fragmentStates)

        return result
    }


    /**
     * Shows the root's top screen without an enter transition; an empty or unknown root only sets
     * currentRoot.
     */
    fun startRoot(rootKey: String) {
        started = true
        currentRoot = rootKey

        val rootStack = currentRootStack ?: return

        rootStack.takeIf {
            it.size() != 0
        }?.let {
            val initialScreen = it.top()
            val t = manager.beginTransaction()
            commitScreen(initialScreen, t, false)
        }
    }

    /**
     * Returns false, with nothing changed, when the same root is chosen without
     * popCurrentToRootIfSame or when the leaving fragment refuses canLeave. Otherwise the leaving
     * fragment's state is saved and the fragment is parked, and the new root's top is restored and
     * committed with a switch transition in the direction of restoreAnimation. An empty target
     * root still becomes current and returns true, but then nothing is committed and onRootChanged
     * is not called.
     */
    fun switchRoot(
        rootKey: String,
        popCurrentToRootIfSame: Boolean,
        restoreAnimation: Boolean
    ): Boolean {
        if (currentRoot == rootKey) {
            return if (popCurrentToRootIfSame) {
                restoreTop()
                true
            } else {
                false
            }
        }

        val rootStack = currentRootStack
        val t = manager.beginTransaction()

        rootStack?.takeIf { it.size() >= 1 }?.let {
            val screen = it.top()

            screen.peekFragment()?.let { fragment ->
                if (!fragment.canLeave()) return false
                manager.putFragment(fragmentStates, screen.key(), fragment)
                detachedFragments[screen.key()] = fragment
            }
        }

        currentRoot = rootKey

        currentRootStack?.takeIf { it.size() != 0 }?.let {
            val screen = it.top()
            screen.restoreFragment(manager, fragmentStates)
            commitScreen(screen, t, true, restoreAnimation)
            onRootChanged(rootKey)
        }

        scheduleTrim()

        return true
    }

    fun setInitialRoot(rootKey: String) {
        if (started) {
            return
        }
        currentRoot = rootKey
    }

    fun setPendingPath(path: String?) {
        pendingPath = path
    }

    /**
     * Seeds only an empty root; calls on a filled or unknown root are ignored.
     */
    fun addToRoot(rootKey: String, path: Screen<*>) {
        val rootStack = roots[rootKey] ?: return
        if (rootStack.isEmpty()) {
            rootStack.push(path)
        }
    }

    fun setRoot(rootKey: String, path: Screen<*>) = addToRoot(rootKey, path)

    /**
     * Pushes without showing anything and returns this so calls can be chained.
     */
    fun addScreen(root: String, path: Screen<*>, clearHistory: Boolean = false): Router {
        val rootStack = roots[root] ?: return this
        rootStack.push(path, clearHistory)
        return this
    }

    fun isRootEmpty(rootKey: String): Boolean {
        val rootStack = roots[rootKey]
        return rootStack == null || rootStack.isEmpty()
    }

    /**
     * Called by navigateBack only when more than one screen remains. The popped fragment leaves
     * with its enter animation as exit transition, and the new top is committed in the same
     * transaction.
     */
    private fun popScreen() {
        val rootStack = currentRootStack ?: return
        val screen = rootStack.pop()
        screen.detachRouter()

        val t = manager.beginTransaction()
        screen.peekFragment()?.let { fragment ->
            fragment.setExitTransition(screen.getEnterAnimation())
            t.remove(fragment)
            fragmentStates.remove(screen.key())
        }
        onRemoved(screen)

        if (!rootStack.isEmpty()) {
            val restored = rootStack.top()
            restored.restoreFragment(manager, fragmentStates)
            commitScreen(restored, t, false)
        }
    }

    private fun updateNavBarVisibility(isVisible: Boolean) {
        navBarContainer?.show(isVisible)
    }

    /**
     * Visibility is computed now but applied in a message posted to the nav bar view.
     */
    fun refreshNavBar() {
        val rootStack = currentRootStack
        val isVisible = rootStack != null && !rootStack.isEmpty() && rootStack.top().isNavBarVisible
        navBarContainer?.post { updateNavBarVisibility(isVisible) }
    }

    /**
     * True tells the caller to handle back itself, as it does for an empty stack. False means the
     * router handled it or left it to the top fragment. Example: on a one-screen stack, a
     * successful switch to pendingPath returns false.
     */
    private fun handleBack(skipIfConsumed: Boolean): Boolean {
        val rootStack = currentRootStack ?: return true
        if (rootStack.isEmpty()) {
            return true
        }

        if (skipIfConsumed && !shouldConsumeBack) {
            return false
        }

        if (rootStack.size() == 1) {
            return !backToParentRoot()
        }

        navigateBack()
        return false
    }

    /**
     * Switches only from a single-screen stack whose top is not a terminal ResultScreen, and only
     * to a known pendingPath root other than the current one.
     */
    private fun backToParentRoot(): Boolean {
        val rootStack = currentRootStack ?: return false
        if (rootStack.size() > 1) {
            return false
        }

        val top = rootStack.top()
        if (top is ResultScreen<*> && top.isTerminal()) {
            return false
        }

        val rootKey = pendingPath?.emptyAsNull() ?: return false
        roots[rootKey] ?: return false
        if (rootKey == currentRoot) {
            return false
        }
        return switchRoot(rootKey, popCurrentToRootIfSame = false, restoreAnimation = false)
    }

    /**
     * A screen with the same key as the top is ignored, so repeated taps do not stack duplicates.
     * Example: with [A, B, C] and clearHistory, C is not parked; trimming leaves [A], and pushing
     * gives [A, D].
     */
    fun navigateTo(path: Screen<*>, clearHistory: Boolean = false) {
        val rootStack = currentRootStack ?: return

        if (rootStack.size() >= 1 && rootStack.top().key() == path.key()) {
            return
        }

        val t = manager.beginTransaction()

        if (rootStack.size() >= 1) {
            val screen = rootStack.top()
            screen.peekFragment()?.let { fragment ->
                if (!clearHistory) {
                    manager.putFragment(fragmentStates, screen.key(), fragment)
                    detachedFragments[screen.key()] = fragment
                }
            }
        }

        if (clearHistory)
            rootStack.trimToRoot(t, fragmentStates)

        rootStack.push(path)
        commitScreen(path, t, true)
        scheduleTrim()
    }

    /**
     * A destructive replace plays the old fragment's exit transition. Either way the old fragment
     * is removed in this transaction without saving its state.
     */
    fun replaceTop(path: Screen<*>, destructive: Boolean, restoreAnimation: Boolean) {
        val rootStack = currentRootStack ?: return

        val st = rootStack.getStack()
        val belowScreen = st.getOrNull(st.size - 2)

        // Going back replaces instead when the screen below has the same class; for example,
        // replacing C with a new B in [A, B, C] leaves [A, B].
        if (belowScreen != null && belowScreen::class.java == path::class.java) {
            navigateBack()
            return
        }

        // Requires a non-empty current stack, since Stack.pop throws on an empty one.
        val screen = st.pop()

        screen.detachRouter()

        val t = manager.beginTransaction()
        screen.peekFragment()?.let {
            if (destructive) {
                it.setExitTransition(screen.getEnterAnimation())
            }
            t.remove(it)
            fragmentStates.remove(screen.key())
        }
        onRemoved(screen)
        st.push(path)
        commitScreen(path, t, restoreAnimation)
    }

    /**
     * The last screen is never popped; onFinished is signalled instead.
     */
    fun navigateBack() {
        val rootStack = currentRootStack ?: return

        if (rootStack.size() > 1) {
            popScreen()
        } else {
            onFinished()
        }
    }

    /**
     * onBackPressed lets the top fragment's canGoBack decline first, and popIfPossible skips that
     * check.
     */
    fun onBackPressed(): Boolean = handleBack(skipIfConsumed = true)
    fun popIfPossible(): Boolean = handleBack(skipIfConsumed = false)

    companion object {
        private const val TAG = "Router"
    }
}
