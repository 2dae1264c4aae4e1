/*
 * Checks that Router history survives being handed in as an intent extra and being saved and
 * restored with its activity. HostActivity builds a Router over two root stacks. It either
 * restores that Router from the saved bundle or, on a fresh start, pushes the screens of the
 * HistoryBundle extra onto the timeline root. The tests then navigate, recreate the activity and
 * press back. Intents and saved state go through a Parcel first, so screens must survive real
 * marshalling, and idle lets the main looper run posted fragment work before each check.
 */
package app.router

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RouterHistoryTest {

    /**
     * A fragment with an empty view; the tests look only at its state in the fragment manager.
     */
    class PageFragment : ScreenFragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            View(inflater.context)
    }

    /**
     * A screen that can travel in a HistoryBundle. Its key "page:<name>" is the fragment tag the
     * tests look up, and its ScreenArgs carry the route name "page" that ROUTES maps back to a
     * factory.
     */
    class PageScreen(val name: String) : Screen<PageFragment>() {
        override fun createFragment() = PageFragment()
        override fun key() = "page:$name"
        override fun createArgs() = ScreenArgs("page").apply { putString("name", name) }
        override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(name)

        /**
         * Reads back the one string that writeToParcel writes.
         */
        companion object CREATOR : Parcelable.Creator<PageScreen> {
            override fun createFromParcel(parcel: Parcel) = PageScreen(parcel.readString()!!)
            override fun newArray(size: Int): Array<PageScreen?> = arrayOfNulls(size)
        }
    }

    /**
     * Has no args or parcel support of its own, so it only enters a stack through direct
     * navigation.
     */
    class OtherScreen(val name: String) : Screen<PageFragment>() {
        override fun createFragment() = PageFragment()
        override fun key() = "other:$name"
    }

    /** Hosts a Router the way MainActivity does: state saved with the activity, extras read on a fresh start. */
    class HostActivity : AppCompatActivity() {
        lateinit var router: Router

        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = CONTAINER })
            // The four empty lambdas give the router's callbacks no effect in this host.
            router = Router(this, mapOf("timeline" to RootStack(), "board" to RootStack()), CONTAINER,
                {}, {}, {}, {})
            // Saved state wins over the extras. A recreated activity gets the same intent again,
            // so reading the extras there would push the bundled screens a second time on top of
            // the restored stack.
            val saved = savedInstanceState?.getBundle("router")
            if (saved != null) {
                router.restoreState(saved)
            } else {
                intent.getParcelableExtra<Bundle>("bundled_history")?.let {
                    for (args in HistoryBundle(it).screenArgs()) {
                        // Each entry's key picks the factory in ROUTES, which rebuilds the screen
                        // from its args; key "page" with name "a" gives PageScreen("a").
                        router.addScreen("timeline", ROUTES.getValue(args.key())(args.args()))
                    }
                }
            }
            // When getCurrentRoot returns an empty name, the timeline root is started.
            router.startRoot(router.getCurrentRoot().ifEmpty { "timeline" })
        }

        override fun onSaveInstanceState(outState: Bundle) {
            super.onSaveInstanceState(outState)
            outState.putBundle("router", router.saveState())
        }
    }

    /**
     * Advances the main looper by one second so posted fragment transactions and transitions
     * complete.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Writes the value, rewinds the parcel to position 0 so the creator reads from the start, then
     * recycles the parcel.
     */
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun bundledHistoryIsPushedPoppedAndRestoredWithTheActivity() {
        val history = HistoryBundle().add(PageScreen("a")).add(PageScreen("b")).toBundle()
        // The intent is parceled so the bundled screens are read back from bytes. The class loader
        // lets the test's screen classes be found when the extras are unpacked.
        val intent = roundTrip(
            Intent(RuntimeEnvironment.getApplication(), HostActivity::class.java)
                .putExtra("bundled_history", history),
            Intent.CREATOR,
        ).apply { setExtrasClassLoader(HostActivity::class.java.classLoader) }

        val first = Robolectric.buildActivity(HostActivity::class.java, intent).setup()
        idle()
        val router = first.get().router
        assertEquals("page:b", router.currentScreen?.key())
        assertTrue(router.currentScreen!!.peekFragment()!!.isAdded)

        router.navigateTo(PageScreen("c"))
        idle()
        assertEquals("page:c", router.currentScreen?.key())
        // The left screen's fragment is parked (detached) once the trim has run.
        assertTrue(first.get().supportFragmentManager.findFragmentByTag("page:b")!!.isDetached)

        // The activity goes away with its state; a new one restores the stack from it.
        val state = Bundle()
        first.saveInstanceState(state)
        // The saved state goes through a parcel too and gets the test's class loader for the same
        // reason.
        val parceledState = roundTrip(state, Bundle.CREATOR).apply { classLoader = HostActivity::class.java.classLoader }
        first.pause().stop().destroy()

        // This uses the same intent as the first activity plus the saved state. The restored stack
        // must be a, b, c, not the bundled a, b pushed again.
        val second = Robolectric.buildActivity(HostActivity::class.java, intent).setup(parceledState)
        idle()
        val restored = second.get().router
        assertEquals("page:c", restored.currentScreen?.key())
        assertTrue(restored.currentScreen!!.peekFragment()!!.isAdded)

        // Back pops c and shows b again with the fragment the manager kept for it.
        assertFalse(restored.onBackPressed())
        idle()
        assertEquals("page:b", restored.currentScreen?.key())
        val shownB = restored.currentScreen!!.peekFragment()!!
        assertSame(second.get().supportFragmentManager.findFragmentByTag("page:b"), shownB)
        assertTrue(shownB.isAdded && !shownB.isDetached)
        // Once popped, c's fragment is gone from the manager altogether, not just detached.
        assertEquals(null, second.get().supportFragmentManager.findFragmentByTag("page:c"))

        // a is the bottom of the bundled history: back from b returns to it, and back from a is
        // left to the activity.
        assertFalse(restored.onBackPressed())
        idle()
        assertEquals("page:a", restored.currentScreen?.key())
        assertTrue(restored.onBackPressed())
    }

    @Test
    fun replaceTopGoesBackOnlyWhenTheScreenBelowIsOfTheNewClass() {
        // The bundled history holds only a, so after the navigation the stack is a (a PageScreen)
        // under b (an OtherScreen).
        val intent = Intent(RuntimeEnvironment.getApplication(), HostActivity::class.java)
            .putExtra("bundled_history", HistoryBundle().add(PageScreen("a")).toBundle())
        val router = Robolectric.buildActivity(HostActivity::class.java, intent).setup().get().router
        router.navigateTo(OtherScreen("b"))
        idle()

        // Below b is a PageScreen, so another OtherScreen replaces b.
        router.replaceTop(OtherScreen("c"), destructive = true, restoreAnimation = false)
        idle()
        // The stack is now a, c.
        assertEquals("other:c", router.currentScreen?.key())

        // Replacing with the class of the screen below returns to that screen.
        router.replaceTop(PageScreen("z"), destructive = true, restoreAnimation = false)
        idle()
        // z is never shown and only a remains, so the next back leaves the stack.
        assertEquals("page:a", router.currentScreen?.key())
        assertTrue(router.onBackPressed())
    }

    companion object {
        /**
         * A fixed view id for the host's fragment container.
         */
        private const val CONTAINER = 0x7f0a7777
        /**
         * Maps a route name to a screen factory; used to rebuild bundled screens from their args.
         */
        private val ROUTES: Map<String, (Bundle) -> Screen<*>> = mapOf("page" to { b -> PageScreen(b.getString("name")!!) })
    }
}
