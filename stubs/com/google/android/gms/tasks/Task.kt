package com.google.android.gms.tasks

/*
 * Stand-in for com.google.android.gms.tasks (play-services-tasks is not served here): a Task
 * that is already complete, with the listener members the app calls. Listeners run at once.
 */

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

class Task<T> private constructor(private val value: T?, private val error: Exception?) {

    val isComplete: Boolean
        get() = true

    val isSuccessful: Boolean
        get() = error == null

    /**
     * Throws like the real one when the task failed.
     */
    val result: T
        get() {
            if (error != null) {
                throw RuntimeExecutionException(error)
            }
            @Suppress("UNCHECKED_CAST")
            return value as T
        }

    val exception: Exception?
        get() = error

    fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> {
        if (error == null) {
            @Suppress("UNCHECKED_CAST")
            listener.onSuccess(value as T)
        }
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        error?.let { listener.onFailure(it) }
        return this
    }

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }

    companion object {
        fun <T> forResult(value: T): Task<T> = Task(value, null)

        fun <T> forException(e: Exception): Task<T> = Task(null, e)
    }
}

class RuntimeExecutionException(cause: Throwable) : RuntimeException(cause)
