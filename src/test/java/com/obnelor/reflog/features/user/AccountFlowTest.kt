package com.obnelor.reflog.features.user

import com.obnelor.reflog.base.events.TransientEvent
import com.obnelor.reflog.core.networking.AccountApi
import com.obnelor.reflog.core.networking.ServerConfig
import com.obnelor.reflog.features.user.account.AccountNavigationEvent
import com.obnelor.reflog.features.user.account.AccountViewModel
import com.obnelor.reflog.features.user.account.delete.AccountDeleteAction
import com.obnelor.reflog.features.user.account.delete.AccountDeleteEvent
import com.obnelor.reflog.features.user.account.delete.DeleteAccountViewModel
import com.obnelor.reflog.features.user.password.create.CreatePasswordAction
import com.obnelor.reflog.features.user.password.create.CreatePasswordEvent
import com.obnelor.reflog.features.user.password.create.CreatePasswordViewModel
import com.obnelor.reflog.features.user.password.reset.ResetPasswordAction
import com.obnelor.reflog.features.user.password.reset.ResetPasswordEvent
import com.obnelor.reflog.features.user.password.reset.ResetPasswordViewModel
import com.obnelor.reflog.features.user.password.verify.VerifyPinAction
import com.obnelor.reflog.features.user.password.verify.VerifyPinEvent
import com.obnelor.reflog.features.user.password.verify.VerifyPinViewModel
import com.obnelor.reflog.features.user.register.RegisterAction
import com.obnelor.reflog.features.user.register.RegisterResult
import com.obnelor.reflog.features.user.register.RegisterViewModel
import com.obnelor.reflog.stubserver.StubServer
import app.ui.util.textToString
import com.obnelor.reflog.widgets.processing.ProcessingEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Register, sign in, reset the password and delete the account, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class AccountFlowTest {

    private lateinit var server: StubServer
    private val store get() = UserSessionStore.getInstance()

    @Before
    fun setUp() {
        server = StubServer().start()
        System.setProperty(ServerConfig.PROPERTY, server.baseUrl)
        store.signOut(false)
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty(ServerConfig.PROPERTY)
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun events(viewModel: com.obnelor.reflog.base.BaseViewModel<*>): MutableList<TransientEvent> {
        val list = mutableListOf<TransientEvent>()
        viewModel.subscribe { list.add(it) }
        return list
    }

    @Test
    fun registerThenAccountPageShowsTheEmail() {
        server.addAccessCode("early-bird")
        val register = RegisterViewModel(store)
        val registerEvents = events(register)
        register.dispatch(RegisterAction.Empty)
        register.dispatch(RegisterAction.VerifyAccessCode("early-bird"))
        waitUntil { register.getLiveState().value?.hasEarlyAccess == true }

        register.dispatch(RegisterAction.Register("ann@example.com", "secret123"))
        waitUntil { registerEvents.any { it is RegisterResult.Success } }
        assertEquals(RegisterResult.Success(true), registerEvents.first { it is RegisterResult.Success })
        assertTrue(server.hasUser("ann@example.com"))

        val account = AccountViewModel()
        account.dispatch(AccountNavigationEvent.Dismiss)
        waitUntil { account.getLiveState().value?.verificationMethod != null }
        assertEquals("ann@example.com", account.getLiveState().value!!.email)
    }

    @Test
    fun wrongPasswordShowsTheServersError() {
        AccountApi.register("bob@example.com", "secret123")
        AccountApi.logout()

        val login = RegisterViewModel(store)
        val loginEvents = events(login)
        login.dispatch(RegisterAction.Login("bob@example.com", "not-it"))
        waitUntil { loginEvents.any { it is ProcessingEvent.ProcessingFinished } }

        val finished = loginEvents.filterIsInstance<ProcessingEvent.ProcessingFinished>().single()
        assertEquals("The password is not correct.", finished.message!!.textToString(org.robolectric.RuntimeEnvironment.getApplication()))
        assertFalse(loginEvents.any { it is RegisterResult.Success })
        assertFalse(store.isSignedIn())
    }

    @Test
    fun passwordResetThroughTheServersPin() {
        AccountApi.register("cid@example.com", "secret123")
        AccountApi.logout()

        val reset = ResetPasswordViewModel()
        val resetEvents = events(reset)
        reset.dispatch(ResetPasswordAction.RequestReset("cid@example.com"))
        waitUntil { resetEvents.any { it is ResetPasswordEvent.OpenVerification } }
        val resetToken = resetEvents.filterIsInstance<ResetPasswordEvent.OpenVerification>().single().token

        val verify = VerifyPinViewModel()
        val verifyEvents = events(verify)
        verify.dispatch(VerifyPinAction.Initialize(resetToken))
        verify.dispatch(VerifyPinAction.Verify(server.pinFor("cid@example.com")!!))
        waitUntil { verifyEvents.any { it is VerifyPinEvent.OpenCreatePassword } }
        val token = verifyEvents.filterIsInstance<VerifyPinEvent.OpenCreatePassword>().single().token

        val create = CreatePasswordViewModel()
        val createEvents = events(create)
        create.dispatch(CreatePasswordAction.InitializeAction(token))
        create.dispatch(CreatePasswordAction.SubmitPasswordAction(null, "new-secret9", false))
        waitUntil { createEvents.any { it is CreatePasswordEvent.ShowResultEvent } }

        assertFalse(AccountApi.signIn("cid@example.com", "secret123").isSuccess)
        assertTrue(AccountApi.signIn("cid@example.com", "new-secret9").isSuccess)
    }

    @Test
    fun deleteAccountRemovesTheUserOnTheServer() {
        AccountApi.register("dee@example.com", "secret123")

        val delete = DeleteAccountViewModel()
        val deleteEvents = events(delete)
        delete.dispatch(AccountDeleteAction.Initialize(null))
        delete.dispatch(AccountDeleteAction.DeleteAccount("secret123"))
        waitUntil { deleteEvents.any { it is AccountDeleteEvent.Dismissed } }

        assertFalse(server.hasUser("dee@example.com"))
        assertFalse(store.isSignedIn())
    }
}
