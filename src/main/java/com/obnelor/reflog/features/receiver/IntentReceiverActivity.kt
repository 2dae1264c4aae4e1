/*
 * Decides which screen opens when another app hands over plain text: a SEND intent's text and
 * subject, or the UTF-8 content read from a VIEW intent's URI, becomes a new note route, and
 * anything else falls back to the timeline. The chosen screen is registered under the "timeline"
 * key and the router starts from it, unless saved state restores the router first.
 */
package com.obnelor.reflog.features.receiver

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.router.Screen
import app.ui.util.show
import com.obnelor.reflog.base.BaseActivity
import com.obnelor.reflog.features.note.NoteExtras
import com.obnelor.reflog.features.note.NoteRoute
import com.obnelor.reflog.features.timeline.TimelineScreen
import com.xiayihui.tools.R
import java.io.InputStreamReader

class IntentReceiverActivity: BaseActivity() {
    /**
     * Returns a NoteRoute only for text/plain intents whose shared text or document content is not
     * blank; a null intent, another MIME type, another action or blank content all yield
     * TimelineScreen.
     */
    private fun createNoteFromIntent(intent: Intent?): Screen<*> {
        if (intent != null && intent.type == "text/plain") {
            if (intent.action != null) {
                when (intent.action) {
                    Intent.ACTION_SEND -> {
                        val text = intent.getStringExtra(Intent.EXTRA_TEXT)
                        val title = intent.getStringExtra(Intent.EXTRA_SUBJECT)

                        if (!text.isNullOrBlank()) {
                            return NoteRoute(
                                    extras = NoteExtras(title = title, description = text, showToastWhenSaved = true)
                            )
                        }
                    }

                    Intent.ACTION_VIEW -> {
                        val uri = intent.data
                        uri?.let {
                            // openInputStream can return null, which leaves content null and skips
                            // the note; use closes the reader and its stream after readText.
                            val content = contentResolver.openInputStream(uri)?.let {
                                InputStreamReader(it, Charsets.UTF_8).use { reader -> reader.readText() }
                            }

                            if (content != null && !content.isBlank()) {
                                return NoteRoute(
                                        extras = NoteExtras(description = content, showToastWhenSaved = true)
                                )
                            }
                        }
                    }
                }

            }
        }

        return TimelineScreen()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val router = createRouter(R.id.fragment_container)
        findViewById<View>(R.id.bottom_nav_bar)?.show(false)

        // The screen is added only on a fresh start; after restoration the saved stack is reused,
        // so the incoming intent is not read again.
        if (!restoreRouter(savedInstanceState)) {
            router.addScreen("timeline", createNoteFromIntent(intent), true)
        }

        router.startRoot("timeline")
    }
}
