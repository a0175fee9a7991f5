/*
 * Pairs a message id with the id of the conversation it is forwarded to.
 */
package com.obrevia.app.data.api

data class ForwardInput(val messageId: Int, val targetConversationId: Int)
