/*
 * Declares the calls router's Retrofit endpoints for creating and updating calls, history, one
 * call, its participants, ICE servers and stats; GETs take the serialized tRPC input as the input
 * query string.
 */
package com.obrevia.app.data.api

import com.obrevia.app.data.model.CallParticipant
import com.obrevia.app.data.model.CallRecord
import com.obrevia.app.data.model.IceServer
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Router "calls". */
@JvmSuppressWildcards
interface CallApi {
    @POST("api/trpc/calls.create")
    suspend fun create(@Body body: TrpcInput<CreateCallInput>): TrpcResponse<CreateCallResult>

    /**
     * action is a plain string naming the change; the answer carries no data.
     */
    @POST("api/trpc/calls.update")
    suspend fun update(@Body body: TrpcInput<UpdateCallInput>): TrpcResponse<EmptyResult>

    @GET("api/trpc/calls.history")
    suspend fun history(@Query("input") input: String): TrpcResponse<List<CallRecord>>

    @GET("api/trpc/calls.getCall")
    suspend fun getCall(@Query("input") input: String): TrpcResponse<CallRecord>

    @GET("api/trpc/calls.participants")
    suspend fun participants(@Query("input") input: String): TrpcResponse<List<CallParticipant>>

    @GET("api/trpc/calls.iceServers")
    suspend fun iceServers(): TrpcResponse<List<IceServer>>

    /**
     * Values read through Map<String, Any> arrive as Gson's default types, so numbers come back as
     * Double.
     */
    @GET("api/trpc/calls.stats")
    suspend fun stats(): TrpcResponse<Map<String, Any>>
}
