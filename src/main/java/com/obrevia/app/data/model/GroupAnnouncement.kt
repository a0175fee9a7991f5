/*
 * A group's announcement; content defaults to an empty string.
 */
package com.obrevia.app.data.model

data class GroupAnnouncement(
    val conversationId: Int = 0,
    val content: String = "",
    val authorId: Int? = null,
    val authorName: String? = null,
    val updatedAt: String? = null
)
