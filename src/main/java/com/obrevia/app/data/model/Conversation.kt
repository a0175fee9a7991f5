package com.obrevia.app.data.model

/** type is "private" or "group"; peerUserId is the other member of a private conversation. */
data class Conversation(
    val id: Int = 0,
    val type: String = "private",
    val name: String? = null,
    val avatar: String? = null,
    val lastMessage: String? = null,
    val lastMessageAt: String? = null,
    val unreadCount: Int = 0,
    val isPinned: Boolean = false,
    val isMuted: Boolean = false,
    val peerUserId: Int? = null
) {
    val isGroup: Boolean get() = type == "group"

    val title: String get() = name?.takeIf { it.isNotBlank() } ?: "会话#$id"
}
