/*
 * Pairs a conversation id with a flag saying whether it is pinned.
 */
package com.obrevia.app.data.api

data class PinInput(
    val conversationId: Int,
    val isPinned: Boolean
)
