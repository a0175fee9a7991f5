/*
 * A message queued for later sending; type defaults to "text".
 */
package com.obrevia.app.data.model

data class ScheduledMessage(
    val id: Int = 0,
    val conversationId: Int = 0,
    val type: String = "text",
    val content: String? = null,
    val scheduledAt: String? = null
)
