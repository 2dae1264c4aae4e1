package com.obnelor.reflog.features.user

import android.view.View
import android.widget.EditText
import com.obnelor.reflog.MainActivity
import com.obnelor.reflog.core.networking.ServerConfig
import com.obnelor.reflog.start.idle
import com.obnelor.reflog.start.topFragment
import com.obnelor.reflog.start.waitFor
import com.obnelor.reflog.stubserver.StubServer
import org.junit.rules.ExternalResource

/** The stand-in backend for one test, signed out at the start. */
class UserTestServer : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer().start()
        System.setProperty(ServerConfig.PROPERTY, server.baseUrl)
        UserSessionStore.getInstance().signOut(false)
    }

    override fun after() {
        server.stop()
        System.clearProperty(ServerConfig.PROPERTY)
    }
}

/** The view of the screen on top, once it is shown. */
fun MainActivity.topView(screen: Class<*>): View = waitFor { topFragment()?.takeIf { screen.isInstance(it) }?.view }

fun View.type(id: Int, text: String) {
    findViewById<EditText>(id).setText(text)
}

fun View.click(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}
