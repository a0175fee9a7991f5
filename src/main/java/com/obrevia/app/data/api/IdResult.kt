package com.obrevia.app.data.api

/** Id of a created row: messageId for messages, conversationId and id for groups, id for tasks/events. */
data class IdResult(val id: Int? = null, val messageId: Int? = null, val conversationId: Int? = null)
