/*
 * Drives the PIN-verification step of a password reset: an Initialize action stores the reset
 * token, and a Verify action posts that token and the entered PIN to the server. The request runs
 * inside withIo, and every outcome (no connection, transport failure, unparseable body or API
 * error) is folded into one NetworkResult. The in-progress flag in the shared state is set before
 * launching and cleared once the result returns, so Verify actions that arrive in between are
 * dropped. Results leave as events: ProcessingStarted and ProcessingFinished for the progress
 * widget, and OpenCreatePassword carrying the token from the response.
 */
package com.obnelor.reflog.features.user.password.verify

import app.ui.util.emptyAsNull
import app.ui.util.resourceText
import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.VerifiedPinAnalyticsTracker
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.holder.ClientHolder
import com.obnelor.reflog.core.networking.Connectivity
import com.obnelor.reflog.core.networking.NetworkClient
import com.obnelor.reflog.core.networking.NetworkError
import com.obnelor.reflog.core.networking.NetworkResult
import com.obnelor.reflog.core.networking.Requests
import com.obnelor.reflog.core.networking.UserError
import com.obnelor.reflog.core.networking.buildHeaders
import com.obnelor.reflog.core.networking.model.user.verify.VerifyPinRequest
import com.obnelor.reflog.core.networking.model.user.verify.VerifyPinResponse
import com.obnelor.reflog.core.networking.forError
import com.obnelor.reflog.datetime.getErrorMessage
import com.obnelor.reflog.datetime.logException
import com.obnelor.reflog.datetime.logInfo
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.widgets.progress.events.ProcessingFinished
import com.obnelor.reflog.widgets.progress.events.ProcessingStarted
import com.squareup.moshi.JsonDataException
import com.xiayihui.tools.R
import java.io.IOException

class VerifyPinViewModel : StateViewModel<VerifyPinState>(VerifyPinState()) {
    override fun handleAction(action: Action) {
        when (action) {
            is VerifyPinAction.Initialize -> {
                postState(getState().copy(
                        initialized = true,
                        token = action.token
                ))
            }

            is VerifyPinAction.Verify -> {
                // Verify is ignored until Initialize has stored a non-empty token, and while a
                // request is already running; the inProgress flag set at the start of verifyPin is
                // what makes a double tap send only one request.
                if (getState().getToken()?.emptyAsNull() != null && !getState().isInProgress) {
                    verifyPin(getState().getToken()!!, action.pin)
                }
            }
        }
    }

    private fun verifyPin(token: String, pin: String) {
        // Set before the coroutine is launched so the guard in handleAction rejects further Verify
        // actions for the whole request.
        postState(getState().copy(inProgress = true))

        launch {
            postEvent(ProcessingStarted)

            val url = "/password/verify"
            val body = VerifyPinRequest(token, pin)
            val resp: NetworkResult<VerifyPinResponse> = withIo {
                val request = Requests.requestBuilder(url)
                        .headers(buildHeaders(true))
                        .post(Requests.jsonBody(body))
                        .build()

                // With no connection the request is never sent, and the failure goes straight to
                // the common logging and result handling below.
                val result: NetworkResult<VerifyPinResponse> = if (!Connectivity.isConnected()) {
                    NetworkResult.failure(NetworkError.noConnection())
                } else {
                    val client = NetworkClient.getClient()
                    try {
                        val call = client.newCall(request)
                        val response = call.execute()

                        val responseBody = response.body?.string()
                        // True when OkHttp answered from its cache.
                        val fromCache = response.cacheResponse != null
                        var parsedResult: NetworkResult<VerifyPinResponse>? = null
                        // A non-2xx status or a missing body skips success parsing entirely; a 2xx
                        // body that parses to null also leaves parsedResult null and falls through
                        // to error parsing.
                        if (response.isSuccessful && responseBody != null) {
                            parsedResult = try {
                                val parsed = ClientHolder.client
                                        .adapter(VerifyPinResponse::class.java)
                                        .fromJson(responseBody)
                                if (parsed != null) {
                                    NetworkResult.success(parsed, fromCache)
                                } else {
                                    null
                                }
                            } catch (e: IOException) {
                                logException(e)
                                NetworkResult.failure(NetworkError.ParseError(e))
                            } catch (j: JsonDataException) {
                                logException(j)
                                NetworkResult.failure(NetworkError.ParseError(j))
                            }
                        }

                        // Without a parsed success body, read the server's error body instead.
                        parsedResult ?: try {
                            // Example: a 400 response with a JSON error body becomes ApiError(400,
                            // parsed UserError); a missing body is parsed as an empty object so
                            // the status code is still reported.
                            val err = ClientHolder.client.adapter(UserError::class.java)
                                    .fromJson(responseBody ?: "{}")
                            NetworkResult.failure(NetworkError.ApiError(response.code, err))
                        } catch (e: IOException) {
                            logException(e)
                            NetworkResult.failure(NetworkError.ParseError(e))
                        } catch (j: JsonDataException) {
                            logException(j)
                            NetworkResult.failure(NetworkError.ParseError(j))
                        }
                    } catch (e: IOException) {
                        // Thrown by execute() or by reading the body at the top of this try, so a
                        // connection dropped mid-response is reported as a ConnectionError rather
                        // than a ParseError.
                        logException(e)
                        // network error
                        NetworkResult.failure(NetworkError.ConnectionError(e))
                    }
                }

                // Only failures are logged here, prefixed with the endpoint path.
                result.forError { logInfo { "$url error: ${it.message}" } }

                result
            }

            // Cleared on both success and failure before any result event is posted, so a new
            // Verify is accepted as soon as the user sees the outcome.
            postState(getState().copy(inProgress = false))
            if (resp.isSuccess) {
                Analytics.track(VerifiedPinAnalyticsTracker.event())
                // The navigation event carries the token from the response, not the one that was
                // sent.
                postEvent(VerifyPinEvent.OpenCreatePassword(
                        resp.data.token
                ))

                postEvent(ProcessingFinished())
            } else {
                // getErrorMessage is given the generic verify-request text as its argument, and
                // its result is passed to ProcessingFinished, whereas the success branch calls
                // ProcessingFinished with no message.
                val msg = resp.error.getErrorMessage(
                        resourceText(R.string.reset_password_verify_request_error)
                )
                postEvent(ProcessingFinished(msg))
            }
        }
    }
}
