/*
 * These are the call phases, declared in order from IDLE through ENDED.
 */
package com.obrevia.app.service

enum class CallState {
    IDLE,
    RINGING,
    CONNECTING,
    CONNECTED,
    ENDED
}
