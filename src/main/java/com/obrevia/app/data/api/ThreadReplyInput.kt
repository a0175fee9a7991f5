/*
 * Body of messages.threadReply: the conversation, the thread's root message and nullable content.
 */
package com.obrevia.app.data.api

data class ThreadReplyInput(val conversationId: Int, val threadRootId: Int, val content: String?)
