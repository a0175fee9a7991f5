/*
 * Models one chat message as an immutable record whose fields all have defaults, and derives
 * revocation, typed kind, typed status and ownership from the raw string and id fields on each
 * read.
 */
package com.obrevia.app.data.model

data class Message(
    val id: Int = 0,
    val conversationId: Int = 0,
    val senderId: Int = 0,
    val type: String = "text",
    val content: String? = null,
    val fileUrl: String? = null,
    val fileName: String? = null,
    val fileSize: Int? = null,
    val fileMimeType: String? = null,
    val status: String? = null,
    val forwardedFromMessageId: Int? = null,
    val editedAt: String? = null,
    val revokedAt: String? = null,
    val expiresAt: String? = null,
    val threadRootId: Int? = null,
    val threadCount: Int? = null,
    val encrypted: Boolean? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val serverMsgId: String? = null,
    val clientMessageId: String? = null,
    val seq: Int? = null,
    val senderName: String? = null,
    val senderAvatar: String? = null,
    val readCount: Int? = null,
    val replyToId: Int? = null
) {
    /**
     * Either signal marks a message revoked, so status "sent" with a non-null revokedAt still
     * counts.
     */
    val isRevoked: Boolean get() = revokedAt != null || status == "revoked"

    val messageType: MessageType get() = MessageType.fromValue(type)

    /**
     * A null status maps as "sent" before lookup.
     */
    val messageStatus: MessageStatus get() = MessageStatus.fromValue(status ?: "sent")

    fun isMine(currentUserId: Int) = senderId == currentUserId
}
