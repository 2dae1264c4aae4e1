/*
 * Handles RequestReset by posting the /password/reset call inside withIo and turning the HTTP
 * outcome into a NetworkResult. It turns inProgress on before the call and off after it, and it
 * emits processing started and finished events around the call. On success it tracks analytics and
 * emits OpenVerification with the returned token. Every failure ends in an error
 * ProcessingFinished event.
 */
package com.obnelor.reflog.features.user.password.reset

import com.obnelor.reflog.analytics.Analytics
import com.obnelor.reflog.analytics.AnalyticsEvents
import com.obnelor.reflog.base.StateViewModel
import com.obnelor.reflog.base.actions.Action
import com.obnelor.reflog.core.networking.Connectivity
import com.obnelor.reflog.core.networking.NetworkClient
import com.obnelor.reflog.core.networking.NetworkError
import com.obnelor.reflog.core.networking.NetworkResult
import com.obnelor.reflog.core.networking.Requests
import com.obnelor.reflog.core.networking.UserError
import com.obnelor.reflog.core.networking.buildHeaders
import com.obnelor.reflog.core.networking.model.user.verify.GeneratePinResponse
import com.obnelor.reflog.core.networking.model.user.verify.ResetPasswordRequest
import com.obnelor.reflog.core.networking.forError
import com.obnelor.reflog.holder.ClientHolder
import com.obnelor.reflog.datetime.logException
import com.obnelor.reflog.datetime.logInfo
import com.obnelor.reflog.datetime.withIo
import com.obnelor.reflog.widgets.processing.ProcessingEvent
import com.squareup.moshi.JsonDataException
import java.io.IOException

class ResetPasswordViewModel: StateViewModel<ResetPasswordState>(ResetPasswordState()) {

    override fun handleAction(action: Action) {
        if (action is ResetPasswordAction.RequestReset) {
            // A RequestReset that arrives while the state reports a request in progress is
            // dropped, which backs up the disabled button in the fragment; other actions are
            // ignored.
            if (state.inProgress) return
            requestReset(action.email)
        }
    }

    private fun requestReset(email: String) {
        // inProgress is posted before the coroutine is launched, so both the guard above and the
        // fragment's button reflect the pending request.
        postState(state.copy(inProgress = true))
        launch {
            postEvent(ProcessingEvent.ProcessingStarted)

            val result = withIo {
                val request = Requests.requestBuilder("/password/reset")
                    .headers(buildHeaders(true))
                    .post(Requests.jsonBody(ResetPasswordRequest(email)))
                    .build()

                val response: NetworkResult<GeneratePinResponse> = run {
                    // When there is no connection, the call fails fast with a noConnection error
                    // and no request is made.
                    if (!Connectivity.isConnected()) {
                        return@run NetworkResult.failure(NetworkError.noConnection())
                    }

                    try {
                        val httpResponse = NetworkClient.getClient().newCall(request).execute()
                        // The body is read once into a string because both the success parse and
                        // the error parse below need it.
                        val body = httpResponse.body?.string()
                        // marks results that were served from the http cache
                        val fromCache = httpResponse.cacheResponse != null
                        if (httpResponse.isSuccessful && body != null) {
                            try {
                                // A parse exception becomes ParseError. A parse that returns null
                                // falls through and is reported as an ApiError with the response
                                // code, the same as a non-2xx response.
                                val data = ClientHolder.client.adapter(GeneratePinResponse::class.java).fromJson(body)
                                if (data != null) {
                                    return@run NetworkResult.success(data, fromCache)
                                }
                            } catch (e: IOException) {
                                logException(e)
                                return@run NetworkResult.failure(NetworkError.ParseError(e))
                            } catch (e: JsonDataException) {
                                logException(e)
                                return@run NetworkResult.failure(NetworkError.ParseError(e))
                            }
                        }

                        // unsuccessful or empty responses are read as a user error
                        try {
                            // A missing body is parsed as "{}", so a 500 with no body becomes
                            // ApiError(500, UserError parsed from an empty object). A body that
                            // does not parse as a UserError becomes ParseError.
                            val error = ClientHolder.client.adapter(UserError::class.java).fromJson(body ?: "{}")
                            NetworkResult.failure(NetworkError.ApiError(httpResponse.code, error))
                        } catch (e: IOException) {
                            logException(e)
                            NetworkResult.failure(NetworkError.ParseError(e))
                        } catch (e: JsonDataException) {
                            logException(e)
                            NetworkResult.failure(NetworkError.ParseError(e))
                        }
                    } catch (e: IOException) {
                        logException(e)
                        NetworkResult.failure(NetworkError.ConnectionError(e))
                    }
                }

                // Each failure is logged with its message before the result leaves the withIo
                // block.
                response.forError {
                    logInfo { "/password/reset error: ${it.message}" }
                }

                response
            }

            // inProgress is cleared after both success and failure, before any outcome event is
            // posted, which re-enables the button and back navigation.
            postState(state.copy(inProgress = false))

            if (result.isSuccess) {
                Analytics.track(AnalyticsEvents.resetRequested())
                // ProcessingFinished is posted before OpenVerification, so the processing dialog
                // receives its finish event ahead of the navigation.
                postEvent(ProcessingEvent.ProcessingFinished())
                // The token is read from result.data only after isSuccess is true.
                postEvent(ResetPasswordEvent.OpenVerification(email, result.data.token))
            } else {
                // Every failure, whatever its NetworkError kind, produces the same error event,
                // and no state field carries the error details.
                postEvent(ProcessingEvent.ProcessingFinished.error())
            }
        }
    }
}
