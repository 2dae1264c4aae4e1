/*
 * Hosts the timeline screen with the bottom navigation hidden. On a fresh start, it opens a note
 * or task editor when launched with a "shortcut_type" extra. onCreate creates the router first. It
 * then either restores the router from the saved bundle or pushes the shortcut route. Only after
 * that does it add the timeline root, and only if that root is empty, so a restored stack is kept.
 */
package com.obnelor.reflog.features.shortcuts

import android.os.Bundle
import com.obnelor.reflog.base.BaseActivity
import com.obnelor.reflog.features.note.NoteExtras
import com.obnelor.reflog.features.note.NoteRoute
import com.obnelor.reflog.features.note.NoteType
import com.obnelor.reflog.features.timeline.TimelineScreen
import com.xiayihui.tools.R
import app.router.Router
import app.router.Screen
import app.ui.util.emptyAsNull
import app.ui.util.setVisible

class ShortcutWrapperActivity: BaseActivity() {

    private val timelineFragment: Screen<*> = TimelineScreen()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        window.setBackgroundDrawable(null)

        val router = createRouter(R.id.fragment_container)

        // Shortcut handling is skipped when the router is restored, so a recreated activity does
        // not push the editor a second time.
        if (!restoreRouter(savedInstanceState)) {
            handleShortcutIntent(router)
        }

        if (router.isRootEmpty("timeline")) {
            router.addToRoot("timeline", timelineFragment)
        }

        setupBottomNavigation().run {
            setVisible(false)
            select("timeline")
        }
        router.startRoot("timeline")
    }

    private fun handleShortcutIntent(router: Router) {

        val intent = this.intent
                ?: return

        if (!intent.hasExtra("shortcut_type")) {
            return
        }

        // A missing or empty extra value ends handling with no route.
        val opt = intent.getStringExtra("shortcut_type")
                ?.emptyAsNull()
                ?: return

        // Only "note" and "task" map to a route, with LOG and TASK note types; any other value
        // adds nothing.
        val route = when (opt) {
            "note" -> NoteRoute(
                    extras = NoteExtras(
                            type = NoteType.LOG
                    )
            )
            "task" -> NoteRoute(
                    extras = NoteExtras(
                            type = NoteType.TASK
                    )
            )
            else -> null
        } ?: return


        // The route is pushed under "timeline" before onCreate adds and starts that root.
        router.addScreen("timeline", route, true)
    }

}
