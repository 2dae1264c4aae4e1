package com.obnelor.reflog.core.networking

import com.obnelor.reflog.core.networking.model.CreateRepeatingTaskRequest
import com.obnelor.reflog.core.networking.model.CreateRepeatingTaskResponse
import com.obnelor.reflog.core.networking.model.DeleteRepeatingTaskResponse

/**
 * The repeating-task calls used while signed in: create or update (POST /repeating_tasks) and
 * delete (DELETE /repeating_tasks/{server id}). Blocking: call off the main thread.
 */
object TaskApi {

    fun saveRepeatingTask(request: CreateRepeatingTaskRequest): NetworkResult<CreateRepeatingTaskResponse> {
        return Requests.post("/repeating_tasks", request, CreateRepeatingTaskResponse::class.java)
    }

    fun deleteRepeatingTask(serverId: Int): NetworkResult<DeleteRepeatingTaskResponse> {
        val request = Requests.requestBuilder("/repeating_tasks/$serverId")
                .headers(buildHeaders(true))
                .delete()
                .build()
        return Requests.execute(request, DeleteRepeatingTaskResponse::class.java)
    }
}
