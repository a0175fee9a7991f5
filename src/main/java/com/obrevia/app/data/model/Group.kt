package com.obrevia.app.data.model

/** A group is keyed by its conversationId (id is the same conversation). */
data class Group(
    val id: Int = 0,
    val conversationId: Int = 0,
    val name: String? = null,
    val avatar: String? = null,
    val description: String? = null,
    val ownerId: Int? = null,
    val memberCount: Int = 0,
    val inviteMode: String? = null,
    val joinApproval: Boolean = false
)
