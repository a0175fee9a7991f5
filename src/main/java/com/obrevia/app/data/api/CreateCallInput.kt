/*
 * Request data for starting a call; targetUserId is optional and defaults to null.
 */
package com.obrevia.app.data.api

data class CreateCallInput(val conversationId: Int, val type: String, val targetUserId: Int? = null)
