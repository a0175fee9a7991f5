/*
 * Retrofit suspend endpoints for the file and upload tRPC procedures. GET queries pass their input
 * as a single pre-serialized string in the "input" query parameter. POST calls wrap typed input in
 * TrpcInput. Every reply is wrapped in TrpcResponse.
 */
package com.obrevia.app.data.api

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface FileApi {
    /**
     * File records come back as untyped maps, so callers must read each field by key and cast it.
     */
    @GET("api/trpc/files.getMyFiles")
    suspend fun myFiles(@Query("input") input: String): TrpcResponse<List<Map<String, Any?>>>

    @GET("api/trpc/files.getByConversation")
    suspend fun byConversation(@Query("input") input: String): TrpcResponse<List<Map<String, Any?>>>

    @GET("api/trpc/files.getInfo")
    suspend fun fileInfo(@Query("input") input: String): TrpcResponse<Map<String, Any?>>

    @POST("api/trpc/upload.getPresignedUrl")
    suspend fun presignedUrl(@Body body: TrpcInput<PresignedInput>): TrpcResponse<PresignedResponse>

    @POST("api/trpc/files.getDownloadUrl")
    suspend fun downloadUrl(@Body body: TrpcInput<Map<String, Int>>): TrpcResponse<Map<String, String>>

    @POST("api/trpc/upload.complete")
    suspend fun complete(@Body body: TrpcInput<UploadCompleteInput>): TrpcResponse<UploadCompleteResponse>
}
