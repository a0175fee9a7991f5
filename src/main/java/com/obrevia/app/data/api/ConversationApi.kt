/*
 * Declares the conversations router's Retrofit endpoints: listing and reading conversations,
 * creating one, and per-user changes such as pinning, muting, clearing, marking read, notify mode
 * and disappearing messages. Mutations post a small input class and answer with EmptyResult,
 * except create, which answers with IdResult.
 */
package com.obrevia.app.data.api

import com.obrevia.app.data.model.Conversation
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Router "conversations". */
@JvmSuppressWildcards
interface ConversationApi {
    /**
     * Answers the whole list in one call; no paging input is sent.
     */
    @GET("api/trpc/conversations.list")
    suspend fun list(): TrpcResponse<List<Conversation>>

    @GET("api/trpc/conversations.getById")
    suspend fun getById(@Query("input") input: String): TrpcResponse<Conversation>

    @POST("api/trpc/conversations.create")
    suspend fun create(@Body body: TrpcInput<CreateConversationInput>): TrpcResponse<IdResult>

    /**
     * deleteForUser, clearHistory and markRead send the same ConversationIdInput body, so only the
     * route tells them apart.
     */
    @POST("api/trpc/conversations.deleteForUser")
    suspend fun deleteForUser(@Body body: TrpcInput<ConversationIdInput>): TrpcResponse<EmptyResult>

    @POST("api/trpc/conversations.setPinned")
    suspend fun setPinned(@Body body: TrpcInput<PinInput>): TrpcResponse<EmptyResult>

    @POST("api/trpc/conversations.setMuted")
    suspend fun setMuted(@Body body: TrpcInput<MuteInput>): TrpcResponse<EmptyResult>

    @POST("api/trpc/conversations.clearHistory")
    suspend fun clearHistory(@Body body: TrpcInput<ConversationIdInput>): TrpcResponse<EmptyResult>

    @POST("api/trpc/conversations.markRead")
    suspend fun markRead(@Body body: TrpcInput<ConversationIdInput>): TrpcResponse<EmptyResult>

    @POST("api/trpc/conversations.setNotifyMode")
    suspend fun setNotifyMode(@Body body: TrpcInput<NotifyModeInput>): TrpcResponse<EmptyResult>

    @POST("api/trpc/conversations.setDisappearing")
    suspend fun setDisappearing(@Body body: TrpcInput<DisappearingInput>): TrpcResponse<EmptyResult>

    /** Int values so that the ttl reads back as an Int (an Any value would come back as a Double). */
    @GET("api/trpc/conversations.getDisappearing")
    suspend fun getDisappearing(@Query("input") input: String): TrpcResponse<Map<String, Int?>>
}
