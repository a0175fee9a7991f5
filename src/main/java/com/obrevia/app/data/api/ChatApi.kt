/*
 * Declares the Retrofit endpoints of the messages router: listing, searching and syncing messages,
 * sending and changing them, reactions, read receipts, threads, scheduling, export and favourites.
 * Every call is a suspend function whose answer the caller reads from result?.data?.json; where no
 * input class exists the body is a plain map, so its keys are checked only by the server.
 */
package com.obrevia.app.data.api

import com.obrevia.app.data.model.Message
import com.obrevia.app.data.model.MessageReadReceipt
import com.obrevia.app.data.model.ReactionSummary
import com.obrevia.app.data.model.ScheduledMessage
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Router "messages": queries take the {"json":...} string as `input`, mutations a TrpcInput body. */
@JvmSuppressWildcards
interface ChatApi {
    /**
     * Retrofit URL-encodes input here because encoded is left false, unlike MomentApi.list.
     */
    @GET("api/trpc/messages.list")
    suspend fun list(@Query("input") input: String): TrpcResponse<List<Message>>

    @POST("api/trpc/messages.send")
    suspend fun send(@Body body: TrpcInput<SendMessageInput>): TrpcResponse<IdResult>

    @POST("api/trpc/messages.edit")
    suspend fun edit(@Body body: TrpcInput<Map<String, Any>>): TrpcResponse<EmptyResult>

    /**
     * revoke, deleteForEveryone, pin, unpin and cancelScheduled take maps of Int values, so every
     * value they send must be a number.
     */
    @POST("api/trpc/messages.revoke")
    suspend fun revoke(@Body body: TrpcInput<Map<String, Int>>): TrpcResponse<EmptyResult>

    @POST("api/trpc/messages.deleteForEveryone")
    suspend fun deleteForEveryone(@Body body: TrpcInput<Map<String, Int>>): TrpcResponse<EmptyResult>

    @POST("api/trpc/messages.forward")
    suspend fun forward(@Body body: TrpcInput<ForwardInput>): TrpcResponse<EmptyResult>

    @POST("api/trpc/messages.batchForward")
    suspend fun batchForward(@Body body: TrpcInput<Map<String, Any>>): TrpcResponse<EmptyResult>

    /**
     * List<Int> values carry a batch of ids in one request; ack and recordReadReceipts use the
     * same shape.
     */
    @POST("api/trpc/messages.batchDelete")
    suspend fun batchDelete(@Body body: TrpcInput<Map<String, List<Int>>>): TrpcResponse<EmptyResult>

    @POST("api/trpc/messages.pin")
    suspend fun pin(@Body body: TrpcInput<Map<String, Int>>): TrpcResponse<EmptyResult>

    @POST("api/trpc/messages.unpin")
    suspend fun unpin(@Body body: TrpcInput<Map<String, Int>>): TrpcResponse<EmptyResult>

    @GET("api/trpc/messages.search")
    suspend fun search(@Query("input") input: String): TrpcResponse<List<Message>>

    @POST("api/trpc/messages.addReaction")
    suspend fun addReaction(@Body body: TrpcInput<ReactionInput>): TrpcResponse<EmptyResult>

    @POST("api/trpc/messages.removeReaction")
    suspend fun removeReaction(@Body body: TrpcInput<ReactionInput>): TrpcResponse<EmptyResult>

    @GET("api/trpc/messages.getReactions")
    suspend fun getReactions(@Query("input") input: String): TrpcResponse<List<ReactionSummary>>

    @GET("api/trpc/messages.readReceipts")
    suspend fun readReceipts(@Query("input") input: String): TrpcResponse<List<MessageReadReceipt>>

    @POST("api/trpc/messages.recordReadReceipts")
    suspend fun recordReadReceipts(@Body body: TrpcInput<Map<String, List<Int>>>): TrpcResponse<EmptyResult>

    @GET("api/trpc/messages.threadMessages")
    suspend fun threadMessages(@Query("input") input: String): TrpcResponse<List<Message>>

    @POST("api/trpc/messages.threadReply")
    suspend fun threadReply(@Body body: TrpcInput<ThreadReplyInput>): TrpcResponse<IdResult>

    /**
     * Like list and search, sync answers with whole Message objects.
     */
    @GET("api/trpc/messages.sync")
    suspend fun sync(@Query("input") input: String): TrpcResponse<List<Message>>

    @POST("api/trpc/messages.ack")
    suspend fun ack(@Body body: TrpcInput<Map<String, List<Int>>>): TrpcResponse<EmptyResult>

    @POST("api/trpc/messages.translate")
    suspend fun translate(@Body body: TrpcInput<Map<String, String>>): TrpcResponse<Map<String, String>>

    /**
     * Entries scheduled here are read back by scheduledList and removed with cancelScheduled.
     */
    @POST("api/trpc/messages.scheduleMessage")
    suspend fun scheduleMessage(@Body body: TrpcInput<ScheduleMessageInput>): TrpcResponse<EmptyResult>

    @GET("api/trpc/messages.scheduledList")
    suspend fun scheduledList(): TrpcResponse<List<ScheduledMessage>>

    @POST("api/trpc/messages.cancelScheduled")
    suspend fun cancelScheduled(@Body body: TrpcInput<Map<String, Int>>): TrpcResponse<EmptyResult>

    @GET("api/trpc/messages.exportChat")
    suspend fun exportChat(@Query("input") input: String): TrpcResponse<Map<String, String>>

    /**
     * Map<String, Any?> admits null values in the body, unlike removeFavorite's Int map.
     */
    @POST("api/trpc/messages.addFavorite")
    suspend fun addFavorite(@Body body: TrpcInput<Map<String, Any?>>): TrpcResponse<EmptyResult>

    @POST("api/trpc/messages.removeFavorite")
    suspend fun removeFavorite(@Body body: TrpcInput<Map<String, Int>>): TrpcResponse<EmptyResult>

    /**
     * Each favourite is an untyped map; Gson reads any number in it as a Double.
     */
    @GET("api/trpc/messages.favoritesList")
    suspend fun favoritesList(@Query("input") input: String): TrpcResponse<List<Map<String, Any>>>
}
