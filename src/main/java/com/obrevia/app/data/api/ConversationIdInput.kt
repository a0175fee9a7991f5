/*
 * Body carrying only a conversation id, shared by three conversation mutations.
 */
package com.obrevia.app.data.api

data class ConversationIdInput(val conversationId: Int)
