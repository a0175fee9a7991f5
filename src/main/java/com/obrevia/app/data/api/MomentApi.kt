/*
 * Declares the moments router's Retrofit endpoints for listing, posting, liking, unliking and
 * commenting on moments; mutations post small input classes. Unlike most routers it carries no
 * @JvmSuppressWildcards, which its current types, invariant envelopes around final classes, do not
 * need.
 */
package com.obrevia.app.data.api

import com.obrevia.app.data.model.Moment
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Router "moments". */
interface MomentApi {
    /** MomentRepository URL-encodes the input itself, so Retrofit must not encode it again. */
    @GET("api/trpc/moments.list")
    suspend fun list(@Query(value = "input", encoded = true) input: String): TrpcResponse<List<Moment>>

    @POST("api/trpc/moments.create")
    suspend fun create(@Body body: TrpcInput<CreateMomentInput>): TrpcResponse<CreateMomentResult>

    @POST("api/trpc/moments.like")
    suspend fun like(@Body body: TrpcInput<MomentIdInput>): TrpcResponse<EmptyResult>

    @POST("api/trpc/moments.unlike")
    suspend fun unlike(@Body body: TrpcInput<MomentIdInput>): TrpcResponse<EmptyResult>

    @POST("api/trpc/moments.comment")
    suspend fun comment(@Body body: TrpcInput<MomentCommentInput>): TrpcResponse<CommentResult>
}
