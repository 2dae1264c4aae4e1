/*
 * Exercises AccountApi against a StubServer started for each test, checking both the returned
 * result and the state UserSessionStore keeps afterwards. setUp starts the server, points
 * ServerConfig.PROPERTY at its base URL and signs the store out, so every test begins with no
 * session; tearDown undoes both. The tests cover register, logout and sign-in, a rejected
 * password, an expired access token that is refreshed and the request repeated, a refused refresh
 * token that forces sign-out, and an unreachable server.
 */
package com.obnelor.reflog.core.networking

import com.obnelor.reflog.features.user.UserSessionStore
import com.obnelor.reflog.features.user.account.getRequest
import com.obnelor.reflog.stubserver.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountApiTest {

    /**
     * Recreated in setUp for each test, so no test sees accounts or tokens registered by another.
     */
    private lateinit var server: StubServer
    /**
     * A getter rather than a stored field, so each use reads whatever getInstance returns at that
     * moment.
     */
    private val store: UserSessionStore
        get() = UserSessionStore.getInstance()

    @Before
    fun setUp() {
        server = StubServer().start()
        // Requests from AccountApi and getRequest reach this server through this property, so it
        // must be set before the first call.
        System.setProperty(ServerConfig.PROPERTY, server.baseUrl)
        // Clears any session left by an earlier test so isSignedIn starts false.
        store.signOut(false)
    }

    @After
    fun tearDown() {
        server.stop()
        // Cleared so a later test does not send requests to the URL of a stopped server.
        System.clearProperty(ServerConfig.PROPERTY)
    }

    @Test
    fun registerSignOutSignIn() {
        val registered = AccountApi.register("ann@example.com", "secret1")
        assertTrue(registered.isSuccess)
        // newUser is 1 right after register and 0 after a later signIn of the same account.
        assertEquals(1, registered.data.newUser)
        assertTrue(store.isSignedIn())
        assertEquals("ann@example.com", store.getUser()?.email)

        assertTrue(AccountApi.logout().isSuccess)
        assertFalse(store.isSignedIn())
        // Logout must drop the stored refresh token as well as the session.
        assertNull(store.getToken("refresh_token"))

        val signedIn = AccountApi.signIn("ann@example.com", "secret1")
        assertTrue(signedIn.isSuccess)
        assertEquals(0, signedIn.data.newUser)
        assertTrue(store.isSignedIn())
        // The account lists exactly one device, this store's id, so signing in again from the same
        // device adds no second entry.
        assertEquals(listOf(store.getDeviceId()), server.devicesOf("ann@example.com").map { it.id })
    }

    @Test
    fun wrongPasswordGivesTheServersUserError() {
        AccountApi.register("bob@example.com", "secret1")
        AccountApi.logout()

        val result = AccountApi.signIn("bob@example.com", "not-it")

        assertFalse(result.isSuccess)
        // The cast fails the test with a ClassCastException if the error is any other NetworkError
        // kind.
        assertEquals(401, (result.error as NetworkError.ApiError).code)
        assertEquals("The password is not correct.", result.error.getUserError())
        assertFalse(store.isSignedIn())
    }

    @Test
    fun expiredAccessTokenIsRefreshedAndTheCallRepeated() {
        AccountApi.register("cid@example.com", "secret1")
        val oldToken = store.getToken("access_token")
        // Only the access tokens are invalidated, so the stored refresh token can still be used
        // for the refresh.
        server.expireAccessTokens("cid@example.com")

        val profile = runBlocking { getRequest("/profile") }

        assertTrue(profile.isSuccess)
        assertEquals("cid@example.com", profile.data.email)
        assertNotEquals(oldToken, store.getToken("access_token"))
        assertTrue(store.isSignedIn())
    }

    @Test
    fun refusedRefreshTokenSignsOutWithTheForcedMessage() {
        AccountApi.register("dee@example.com", "secret1")
        // Overwrites the refresh token with one the server refuses, so the refresh that follows
        // the expired access token fails.
        store.saveToken("refresh_token", "revoked")
        server.expireAccessTokens("dee@example.com")

        val profile = runBlocking { getRequest("/profile") }

        assertFalse(profile.isSuccess)
        assertFalse(store.isSignedIn())
        assertTrue(store.getFlag("should_show_forced_logged_out_message", false))
    }

    @Test
    fun serverDownGivesAConnectionErrorWithoutUserMessage() {
        AccountApi.register("eve@example.com", "secret1")
        // Stopping the server keeps the session but makes every request fail to connect.
        server.stop()

        val profile = runBlocking { getRequest("/profile") }

        assertFalse(profile.isSuccess)
        assertTrue(profile.error is NetworkError.ConnectionError)
        assertNull(profile.error.getUserError())
        // A connection failure, unlike a refused refresh, leaves the user signed in and carries no
        // user message.
        assertTrue(store.isSignedIn())
    }
}
