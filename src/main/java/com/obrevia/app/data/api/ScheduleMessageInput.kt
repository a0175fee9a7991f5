/*
 * Holds content for a conversation with a scheduledAt string; the type defaults to "text".
 */
package com.obrevia.app.data.api

data class ScheduleMessageInput(
    val conversationId: Int,
    val type: String = "text",
    val content: String,
    val scheduledAt: String
)
