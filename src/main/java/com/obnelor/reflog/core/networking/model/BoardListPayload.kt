package com.obnelor.reflog.core.networking.model

/** A server reply that carries the board lists its items belong to. */
interface BoardListPayload {
    val lists: List<NBoardList>?
}
