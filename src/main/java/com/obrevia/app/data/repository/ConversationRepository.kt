/*
 * Wraps ConversationApi calls for conversations in Result values, so any exception thrown by a
 * call or by unwrapping its reply becomes a failed Result. getById and getDisappearing send a
 * query string built by toInputJson, while the changing calls send a TrpcInput object. The class
 * keeps one shared Gson instance and no other state, and its methods need no particular call
 * order.
 */
package com.obrevia.app.data.repository

import com.google.gson.Gson
import com.obrevia.app.data.api.ConversationApi
import com.obrevia.app.data.api.ConversationIdInput
import com.obrevia.app.data.api.CreateConversationInput
import com.obrevia.app.data.api.DisappearingInput
import com.obrevia.app.data.api.EmptyResult
import com.obrevia.app.data.api.MuteInput
import com.obrevia.app.data.api.NotifyModeInput
import com.obrevia.app.data.api.PinInput
import com.obrevia.app.data.api.TrpcInput
import com.obrevia.app.data.api.TrpcResponse
import com.obrevia.app.data.model.Conversation
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ConversationRepository @Inject constructor(
    private val api: ConversationApi
) {
    /**
     * Reused for every query encoding; for example conversationId 5 becomes
     * {"json":{"conversationId":5}}.
     */
    private val gson = Gson()

    /** Wraps the map in the tRPC {"json": ...} envelope used for query input. */
    private fun toInputJson(map: Map<String, Any>): String = "{\"json\":${gson.toJson(map)}}"

    /**
     * A reply lacking result, data or json gives an empty list, not a failure, so an empty list
     * can also mean a missing payload.
     */
    suspend fun list(): Result<List<Conversation>> = runCatching {
        api.list().result?.data?.json ?: emptyList()
    }

    suspend fun getById(id: Int): Result<Conversation> =
        runCatching {
            val input = toInputJson(mapOf("conversationId" to id))
            // A missing payload is turned into a thrown exception so the Result fails instead of
            // holding null.
            api.getById(input).result?.data?.json
                ?: throw Exception("会话不存在")
        }

    suspend fun create(type: String, memberIds: List<Int>, name: String? = null): Result<Int> =
        runCatching {
            val response = api.create(
                TrpcInput(
                    json = CreateConversationInput(
                        type = type,
                        name = name,
                        memberIds = memberIds
                    )
                )
            )
            // Only the new conversation's id is returned; if the reply has no id, the thrown
            // exception makes the Result a failure.
            response.result?.data?.json?.conversationId
                ?: throw Exception("创建会话失败")
        }

    /**
     * This and the following mutation wrappers return the raw response without checking its
     * payload; their Result fails only when the call itself throws.
     */
    suspend fun delete(id: Int): Result<TrpcResponse<EmptyResult>> =
        runCatching {
            api.deleteForUser(TrpcInput(json = ConversationIdInput(conversationId = id)))
        }

    suspend fun pin(id: Int, pinned: Boolean): Result<TrpcResponse<EmptyResult>> =
        runCatching {
            api.setPinned(TrpcInput(json = PinInput(conversationId = id, isPinned = pinned)))
        }

    suspend fun mute(id: Int, muted: Boolean): Result<TrpcResponse<EmptyResult>> =
        runCatching {
            api.setMuted(TrpcInput(json = MuteInput(conversationId = id, muted = muted)))
        }

    suspend fun clearHistory(id: Int): Result<TrpcResponse<EmptyResult>> =
        runCatching {
            api.clearHistory(TrpcInput(json = ConversationIdInput(conversationId = id)))
        }

    suspend fun markRead(id: Int): Result<TrpcResponse<EmptyResult>> =
        runCatching {
            api.markRead(TrpcInput(json = ConversationIdInput(conversationId = id)))
        }

    suspend fun setNotifyMode(id: Int, mode: String): Result<TrpcResponse<EmptyResult>> =
        runCatching {
            api.setNotifyMode(TrpcInput(json = NotifyModeInput(conversationId = id, notifyMode = mode)))
        }

    /**
     * A null ttl is passed through into the request unchanged.
     */
    suspend fun setDisappearing(id: Int, ttl: Int?): Result<TrpcResponse<EmptyResult>> =
        runCatching {
            api.setDisappearing(TrpcInput(json = DisappearingInput(conversationId = id, ttl = ttl)))
        }

    suspend fun getDisappearing(id: Int): Result<Int?> =
        runCatching {
            val input = toInputJson(mapOf("conversationId" to id))
            val result = api.getDisappearing(input).result?.data?.json
            // A missing payload or missing ttl entry gives null; a ttl value of another type makes
            // the cast throw, which runCatching reports as a failure.
            result?.get("ttl") as Int?
        }
}
