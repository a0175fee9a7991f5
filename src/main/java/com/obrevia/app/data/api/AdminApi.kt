/*
 * Retrofit endpoints for admin statistics: one returns an overview map; the other returns a trend
 * list for a caller-formatted input string.
 */
package com.obrevia.app.data.api

import retrofit2.http.GET
import retrofit2.http.Query

interface AdminApi {
    @GET("api/trpc/stats.overview")
    suspend fun dashboard(): TrpcResponse<Map<String, Any?>>

    @GET("api/trpc/stats.trend")
    suspend fun trend(@Query("input") input: String): TrpcResponse<List<Map<String, Any?>>>
}
