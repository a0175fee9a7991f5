/*
 * Request data for a friend request; the message is optional and defaults to null.
 */
package com.obrevia.app.data.api

data class FriendRequestInput(val toUserId: Int, val message: String? = null)
