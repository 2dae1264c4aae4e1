package com.obnelor.reflog.holder

import g.f.a.t

object ClientHolder {

    /**
     * Built once, on first read of client; lazy's default mode also guards that first build across
     * threads.
     */
    private val clientLazy: Lazy<t> = lazy(ClientInitializer)

    val client: t
        get() = clientLazy.value

    private object ClientInitializer : () -> t {
        override fun invoke(): t {
            return t.a()
                .a()
        }
    }
}
