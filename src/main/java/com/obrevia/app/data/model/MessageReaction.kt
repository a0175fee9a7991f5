/*
 * Records one user's emoji reaction to one message, tied to both ids.
 */
package com.obrevia.app.data.model

data class MessageReaction(
    val messageId: Int = 0,
    val userId: Int = 0,
    val emoji: String = "",
    val userName: String? = null
)
