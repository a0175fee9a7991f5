/*
 * A friend request with the sender's id and, optionally, their User record.
 */
package com.obrevia.app.data.model

data class FriendRequest(
    val id: Int = 0,
    val fromUserId: Int = 0,
    val fromUser: User? = null,
    val message: String? = null,
    val status: String? = null,
    val createdAt: String? = null
)
