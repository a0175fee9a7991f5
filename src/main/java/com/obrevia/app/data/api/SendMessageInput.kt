package com.obrevia.app.data.api

// ── Message ──

data class SendMessageInput(
    val conversationId: Int,
    val type: String = "text",
    val content: String? = null,
    val fileUrl: String? = null,
    val fileName: String? = null,
    val fileSize: Int? = null,
    val fileMimeType: String? = null,
    val clientMessageId: String? = null,
    val threadRootId: Int? = null,
    val replyToId: Int? = null
)
