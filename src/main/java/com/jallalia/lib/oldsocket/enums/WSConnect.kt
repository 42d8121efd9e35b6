package com.jallalia.lib.oldsocket.enums

/**
 * The IM websocket's sign-in state: under way, signed in, or failed (also the state before any
 * sign-in).
 */
enum class WSConnect {
    ING,
    SUSS,
    FAIL
}
