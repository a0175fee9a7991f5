/*
 * One user's read receipt for a message, with optional read time.
 */
package com.obrevia.app.data.model

data class MessageReadReceipt(
    val messageId: Int = 0,
    val userId: Int = 0,
    val userName: String? = null,
    val readAt: String? = null
)
