package com.obnelor.reflog.core.networking

import com.obnelor.reflog.core.networking.model.orders.AssignedOrderResponse
import com.obnelor.reflog.core.networking.model.user.account.DeleteAccountRequest
import com.obnelor.reflog.core.networking.model.user.account.DeleteAccountResponse
import com.obnelor.reflog.core.networking.model.user.register.LogoutResponse
import com.obnelor.reflog.core.networking.model.user.register.RegisterRequest
import com.obnelor.reflog.core.networking.model.user.register.RegisterResponse
import com.obnelor.reflog.core.networking.model.user.register.UpdateDeviceRequest
import com.obnelor.reflog.core.networking.model.user.register.UpdateDeviceResponse
import com.obnelor.reflog.core.networking.model.user.register.VerifyAccessCodeResponse
import com.obnelor.reflog.core.networking.sync2.SyncState
import com.obnelor.reflog.features.user.UserSessionStore
import com.obnelor.reflog.features.user.login.CreatePasswordRequest
import com.obnelor.reflog.features.user.login.CreatePasswordResponse
import com.obnelor.reflog.features.user.register.RegisterRequestFactory

/**
 * The account calls of the backend. Each blocks on the network (call it off the main thread) and
 * returns a NetworkResult; register and sign-in also store the session (user, access and refresh
 * token) in UserSessionStore, logout and account deletion clear it.
 */
object AccountApi {

    private val store: UserSessionStore
        get() = UserSessionStore.getInstance()

    /** POST /register with e-mail and password; a taken e-mail gives the server's UserError. */
    fun register(email: String, password: String): NetworkResult<RegisterResponse> {
        val request = RegisterRequestFactory.buildPasswordRequest(store, email, password)
        return startSession(Requests.post("/register", request, RegisterResponse::class.java, withAuth = false))
    }

    /** POST /login with e-mail and password; a wrong password gives the server's UserError. */
    fun signIn(email: String, password: String): NetworkResult<RegisterResponse> {
        val request = RegisterRequestFactory.buildPasswordRequest(store, email, password)
        return startSession(Requests.post("/login", request, RegisterResponse::class.java, withAuth = false))
    }

    /** POST /login with a sign-in service token instead of a password. */
    fun signInWithToken(email: String, token: String): NetworkResult<RegisterResponse> {
        val request: RegisterRequest = RegisterRequestFactory.buildTokenRequest(store, email, token)
        return startSession(Requests.post("/login", request, RegisterResponse::class.java, withAuth = false))
    }

    private fun startSession(result: NetworkResult<RegisterResponse>): NetworkResult<RegisterResponse> {
        result.forSuccessWithCached { data, _ ->
            store.signIn(data.user.id, data.user.email)
            store.saveAccessToken(data.accessToken, data.accessTokenExpiry)
            store.saveToken("refresh_token", data.refreshToken)
        }
        return result
    }

    /** POST /access_code {code}: checks an early-access code. */
    fun verifyAccessCode(code: String): NetworkResult<VerifyAccessCodeResponse> {
        return Requests.post("/access_code", mapOf("code" to code), VerifyAccessCodeResponse::class.java)
    }

    /**
     * POST /logout, then signs out on this device whatever the server answered, and forgets the
     * sync bookkeeping so the next account starts from scratch.
     */
    fun logout(): NetworkResult<LogoutResponse> {
        val result = Requests.post("/logout", emptyMap<String, Any>(), LogoutResponse::class.java)
        store.signOut(false)
        SyncState.clear()
        return result
    }

    /** DELETE /account with the password (or a verification token); signs out when it succeeded. */
    fun deleteAccount(token: String?, password: String?): NetworkResult<DeleteAccountResponse> {
        val request = Requests.requestBuilder("/account")
                .headers(buildHeaders(true))
                .delete(Requests.jsonBody(DeleteAccountRequest(token, password)))
                .build()
        val result = Requests.execute(request, DeleteAccountResponse::class.java)
        if (result.isSuccess) {
            store.signOut(false)
            SyncState.clear()
        }
        return result
    }

    /** POST /device: the FCM token and language of this device. */
    fun updateDevice(fcmId: String?, langCode: String?): NetworkResult<UpdateDeviceResponse> {
        return Requests.post("/device", UpdateDeviceRequest(fcmId, langCode), UpdateDeviceResponse::class.java)
    }

    /** POST /password/create: a new password, with the token from the PIN step or the current password. */
    fun createPassword(request: CreatePasswordRequest): NetworkResult<CreatePasswordResponse> {
        return Requests.post("/password/create", request, CreatePasswordResponse::class.java, withAuth = store.isSignedIn())
    }

    /** GET /orders: the subscriptions and purchases assigned to the account. */
    fun assignedOrders(): NetworkResult<AssignedOrderResponse> {
        return Requests.get("/orders", AssignedOrderResponse::class.java)
    }

    /** POST /orders/assign: links store orders (token, sku, order id) to the account. */
    fun assignOrders(purchases: List<Map<String, Any?>>, subs: List<Map<String, Any?>>): NetworkResult<AssignedOrderResponse> {
        return Requests.post("/orders/assign", mapOf("purchases" to purchases, "subs" to subs), AssignedOrderResponse::class.java)
    }
}
