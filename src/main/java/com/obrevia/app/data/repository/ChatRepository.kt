/*
 * Wraps the remote chat endpoints of ChatApi so that callers get Kotlin Result values instead of
 * raw responses or exceptions. Query-style calls pass a JSON string built by toInputJson, while
 * mutations wrap their arguments in a TrpcInput, holding either a typed input class or a plain
 * map. Replies are unwrapped along result, data and json with safe calls. A missing level becomes
 * an empty list or a null value, or, for the two calls that return a new message id, a failure.
 * Calls need no particular order, and apart from the injected dependencies the only state is a
 * Gson instance used for query input.
 */
package com.obrevia.app.data.repository

import com.google.gson.Gson
import com.obrevia.app.data.api.ChatApi
import com.obrevia.app.data.api.EmptyResult
import com.obrevia.app.data.api.ForwardInput
import com.obrevia.app.data.api.IdResult
import com.obrevia.app.data.api.ReactionInput
import com.obrevia.app.data.api.ScheduleMessageInput
import com.obrevia.app.data.api.SendMessageInput
import com.obrevia.app.data.api.ThreadReplyInput
import com.obrevia.app.data.api.TrpcInput
import com.obrevia.app.data.api.TrpcResponse
import com.obrevia.app.data.local.MessageDao
import com.obrevia.app.data.model.Message
import com.obrevia.app.data.model.MessageReadReceipt
import com.obrevia.app.data.model.ReactionSummary
import com.obrevia.app.data.model.ScheduledMessage
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException

/**
 * The javax.inject scope asks the injection container to create one instance, which every injected
 * caller shares.
 */
@Singleton
class ChatRepository @Inject constructor(
    private val chatApi: ChatApi,
    private val messageDao: MessageDao
) {
    /**
     * Created once and reused by every toInputJson call rather than built per request.
     */
    private val gson = Gson()

    /**
     * Builds the query envelope by hand, placing the serialised map under a single json key;
     * mapOf("messageId" to 7) becomes {"json":{"messageId":7}}.
     */
    private fun toInputJson(map: Map<String, Any?>): String {
        return """{"json":${gson.toJson(map)}}"""
    }

    // ========== 消息 CRUD ==========

    suspend fun loadMessages(conversationId: Int, limit: Int = 50, offset: Int = 0): Result<List<Message>> {
        // Every method here catches all throwables, including network and parsing errors, and
        // returns them as Result.failure; this one passes a cancellation of its caller on.
        return try {
            // Offset paging: the defaults fetch 50 messages from offset 0, and the next page is
            // fetched with offset 50.
            val input = toInputJson(mapOf("conversationId" to conversationId, "limit" to limit, "offset" to offset))
            val response = chatApi.list(input)
            // A reply lacking result, data or json yields an empty list, so a missing body and an
            // empty page look the same to the caller.
            val messages = response.result?.data?.json ?: emptyList()
            Result.success(messages)
        } catch (e: CancellationException) {
            // This clause must stay above the Throwable clause, because the first matching catch
            // wins and CancellationException is itself a Throwable.
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * Only conversationId is required; each unset optional goes to SendMessageInput as null, and
     * on success the caller receives the message id from the reply.
     */
    suspend fun sendMessage(
        conversationId: Int,
        type: String = "text",
        content: String? = null,
        fileUrl: String? = null,
        fileName: String? = null,
        fileSize: Int? = null,
        fileMimeType: String? = null,
        clientMessageId: String? = null,
        threadRootId: Int? = null,
        replyToId: Int? = null
    ): Result<Int> {
        return try {
            val response = chatApi.send(
                TrpcInput(SendMessageInput(
                    conversationId = conversationId,
                    type = type,
                    content = content,
                    fileUrl = fileUrl,
                    fileName = fileName,
                    fileSize = fileSize,
                    fileMimeType = fileMimeType,
                    clientMessageId = clientMessageId,
                    threadRootId = threadRootId,
                    replyToId = replyToId
                ))
            )
            val messageId = response.result?.data?.json?.messageId
            // A reply that parses but has no messageId is turned into a failure with a fixed
            // message, so a success from this method always carries an id.
            if (messageId != null) Result.success(messageId)
            else Result.failure(Exception("发送失败"))
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * Returns the whole response wrapper instead of unwrapping it, so success only means the call
     * returned without throwing; the other EmptyResult methods below follow the same pattern.
     */
    suspend fun editMessage(messageId: Int, content: String): Result<TrpcResponse<EmptyResult>> {
        return try {
            val response = chatApi.edit(TrpcInput(mapOf("messageId" to messageId, "content" to content)))
            Result.success(response)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun revokeMessage(messageId: Int): Result<TrpcResponse<EmptyResult>> {
        return try {
            val response = chatApi.revoke(TrpcInput(mapOf("messageId" to messageId)))
            Result.success(response)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * Same request shape as revokeMessage, differing only in the endpoint called.
     */
    suspend fun deleteForEveryone(messageId: Int): Result<TrpcResponse<EmptyResult>> {
        return try {
            val response = chatApi.deleteForEveryone(TrpcInput(mapOf("messageId" to messageId)))
            Result.success(response)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * The ids are passed to ForwardInput by position, so their order has to match its constructor.
     */
    suspend fun forwardMessage(messageId: Int, targetConversationId: Int): Result<TrpcResponse<EmptyResult>> {
        return try {
            val response = chatApi.forward(
                TrpcInput(ForwardInput(messageId, targetConversationId))
            )
            Result.success(response)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * The whole id list goes out in one request under messageIds; an empty list is sent as is
     * rather than skipped locally.
     */
    suspend fun batchForward(messageIds: List<Int>, targetConversationId: Int): Result<TrpcResponse<EmptyResult>> {
        return try {
            val response = chatApi.batchForward(
                TrpcInput(mapOf("messageIds" to messageIds, "targetConversationId" to targetConversationId))
            )
            Result.success(response)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun batchDelete(messageIds: List<Int>): Result<TrpcResponse<EmptyResult>> {
        return try {
            val response = chatApi.batchDelete(
                TrpcInput(mapOf("messageIds" to messageIds))
            )
            Result.success(response)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * Pinning and unpinning carry the conversation id as well as the message id, unlike revoke or
     * delete.
     */
    suspend fun pinMessage(conversationId: Int, messageId: Int): Result<TrpcResponse<EmptyResult>> {
        return try {
            val response = chatApi.pin(TrpcInput(mapOf("conversationId" to conversationId, "messageId" to messageId)))
            Result.success(response)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun unpinMessage(conversationId: Int, messageId: Int): Result<TrpcResponse<EmptyResult>> {
        return try {
            val response = chatApi.unpin(TrpcInput(mapOf("conversationId" to conversationId, "messageId" to messageId)))
            Result.success(response)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun searchMessages(keyword: String, conversationId: Int? = null): Result<List<Message>> {
        return try {
            val params = mutableMapOf<String, Any?>("keyword" to keyword)
            // The key is added only when a conversation is given, so a null conversationId sends
            // just {"json":{"keyword":"hi"}} for the keyword hi.
            if (conversationId != null) params["conversationId"] = conversationId
            val input = toInputJson(params)
            val response = chatApi.search(input)
            val messages = response.result?.data?.json ?: emptyList()
            Result.success(messages)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    // ========== 表情回应 ==========

    suspend fun addReaction(messageId: Int, emoji: String): Result<TrpcResponse<EmptyResult>> {
        return try {
            // Adding and removing a reaction share the same ReactionInput of message id and emoji.
            val response = chatApi.addReaction(TrpcInput(ReactionInput(messageId, emoji)))
            Result.success(response)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun removeReaction(messageId: Int, emoji: String): Result<TrpcResponse<EmptyResult>> {
        return try {
            val response = chatApi.removeReaction(TrpcInput(ReactionInput(messageId, emoji)))
            Result.success(response)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun getReactions(messageId: Int): Result<List<ReactionSummary>> {
        return try {
            val input = toInputJson(mapOf("messageId" to messageId))
            val response = chatApi.getReactions(input)
            // A missing payload gives an empty list of summaries rather than a failure.
            val reactions = response.result?.data?.json ?: emptyList()
            Result.success(reactions)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    // ========== 已读回执 ==========

    suspend fun getReadReceipts(messageId: Int): Result<List<MessageReadReceipt>> {
        return try {
            val input = toInputJson(mapOf("messageId" to messageId))
            val response = chatApi.readReceipts(input)
            // As with reactions, a reply without json comes back as an empty list of receipts.
            val receipts = response.result?.data?.json ?: emptyList()
            Result.success(receipts)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun recordReadReceipts(messageIds: List<Int>): Result<TrpcResponse<EmptyResult>> {
        return try {
            val response = chatApi.recordReadReceipts(TrpcInput(mapOf("messageIds" to messageIds)))
            Result.success(response)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    // ========== 消息线程 ==========

    suspend fun threadMessages(threadRootId: Int, limit: Int = 50, offset: Int = 0): Result<List<Message>> {
        return try {
            // Pages through a thread the same way loadMessages pages through a conversation, but
            // keyed by the root message id.
            val input = toInputJson(mapOf("threadRootId" to threadRootId, "limit" to limit, "offset" to offset))
            val response = chatApi.threadMessages(input)
            val messages = response.result?.data?.json ?: emptyList()
            Result.success(messages)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun threadReply(conversationId: Int, threadRootId: Int, content: String?): Result<Int> {
        return try {
            // Sends only conversation, root and content through ThreadReplyInput; a null content
            // is passed on unchanged.
            val response = chatApi.threadReply(
                TrpcInput(ThreadReplyInput(conversationId = conversationId, threadRootId = threadRootId, content = content))
            )
            val messageId = response.result?.data?.json?.messageId
            // As in sendMessage, a reply without messageId becomes a failure, so success always
            // holds an id.
            if (messageId != null) Result.success(messageId) else Result.failure(Exception("回复失败"))
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    // ========== 消息同步与确认 ==========

    suspend fun syncMessages(conversationId: Int, sinceSeq: Int = 0): Result<List<Message>> {
        return try {
            // The page size is fixed at 100 and is not a parameter; for conversation 5 with the
            // default the request is {"json":{"conversationId":5,"sinceSeq":0,"limit":100}}, and
            // getting more than 100 messages takes another call with a later sinceSeq.
            val input = toInputJson(mapOf("conversationId" to conversationId, "sinceSeq" to sinceSeq, "limit" to 100))
            val response = chatApi.sync(input)
            val messages = response.result?.data?.json ?: emptyList()
            Result.success(messages)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun ackMessages(messageIds: List<Int>): Result<TrpcResponse<EmptyResult>> {
        return try {
            // The acknowledged ids are sent together under messageIds in a single request.
            val response = chatApi.ack(TrpcInput(mapOf("messageIds" to messageIds)))
            Result.success(response)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    // ========== 翻译 ==========

    suspend fun translate(content: String, targetLang: String): Result<Map<String, String>?> {
        return try {
            val response = chatApi.translate(TrpcInput(mapOf("content" to content, "targetLang" to targetLang)))
            // A reply without a json payload produces Result.success(null), so callers have to
            // handle a null success as well as a failure.
            Result.success(response.result?.data?.json)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    // ========== 定时消息 ==========

    suspend fun scheduleMessage(conversationId: Int, type: String, content: String, scheduledAt: String): Result<TrpcResponse<EmptyResult>> {
        return try {
            // The four values go to ScheduleMessageInput by position, and scheduledAt is passed
            // through as text without any format check here.
            val response = chatApi.scheduleMessage(
                TrpcInput(ScheduleMessageInput(conversationId, type, content, scheduledAt))
            )
            Result.success(response)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun scheduledList(): Result<List<ScheduledMessage>> {
        return try {
            // The only call here that sends no input at all.
            val response = chatApi.scheduledList()
            val items = response.result?.data?.json ?: emptyList()
            Result.success(items)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun cancelScheduled(id: Int): Result<TrpcResponse<EmptyResult>> {
        return try {
            // The value is sent under the key id rather than messageId.
            val response = chatApi.cancelScheduled(TrpcInput(mapOf("id" to id)))
            Result.success(response)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    // ========== 聊天导出 ==========

    suspend fun exportChat(conversationId: Int, format: String = "text"): Result<Map<String, String>?> {
        return try {
            // With the default the request is {"json":{"conversationId":5,"format":"text"}} for
            // conversation 5.
            val input = toInputJson(mapOf("conversationId" to conversationId, "format" to format))
            val response = chatApi.exportChat(input)
            // As in translate, a success may hold null when the reply carries no json.
            Result.success(response.result?.data?.json)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    // ========== 消息收藏 ==========

    suspend fun addFavorite(messageId: Int, conversationId: Int, note: String? = null): Result<TrpcResponse<EmptyResult>> {
        return try {
            val params = mutableMapOf<String, Any?>("messageId" to messageId, "conversationId" to conversationId)
            // The note key is left out entirely when no note is given, rather than sent as null.
            if (note != null) params["note"] = note
            val response = chatApi.addFavorite(TrpcInput(params))
            Result.success(response)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun removeFavorite(messageId: Int): Result<TrpcResponse<EmptyResult>> {
        return try {
            val response = chatApi.removeFavorite(TrpcInput(mapOf("messageId" to messageId)))
            Result.success(response)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun listFavorites(limit: Int = 100, offset: Int = 0): Result<List<Map<String, Any>>> {
        return try {
            // The default page is 100 items from offset 0, which is twice the default page size of
            // loadMessages.
            val input = toInputJson(mapOf("limit" to limit, "offset" to offset))
            val response = chatApi.favoritesList(input)
            // Items arrive as untyped maps, so callers read their fields by key.
            val items = response.result?.data?.json ?: emptyList()
            Result.success(items)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }
}
