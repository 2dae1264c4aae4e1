/*
 * Lazily builds one default Moshi instance on first access; client, moshi and getClient all read
 * the same lazy holder, so every caller shares that one instance.
 */
package com.obnelor.reflog.holder

import com.squareup.moshi.Moshi

object ClientHolder {

    private val clientLazy: Lazy<Moshi> = lazy(ClientInitializer)

    val client: Moshi
        @JvmName("sharedClient") get() = clientLazy.value

    /**
     * The same instance as client.
     */
    val moshi: Moshi
        get() = clientLazy.value

    fun getClient(): Moshi = clientLazy.value

    private object ClientInitializer : () -> Moshi {
        override fun invoke(): Moshi {
            return Moshi.Builder()
                .build()
        }
    }
}
