/*
 * Declares the settings router's Retrofit endpoints for ban appeals, drafts and reminders; drafts
 * takes a serialized input string while reminders needs none.
 */
package com.obrevia.app.data.api

import com.obrevia.app.data.model.ScheduledMessage
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Router "settings". */
@JvmSuppressWildcards
interface SettingsApi {
    /**
     * The appeal is sent as a String map, and the answer carries no data.
     */
    @POST("api/trpc/settings.banAppeal")
    suspend fun banAppeal(@Body body: TrpcInput<Map<String, String>>): TrpcResponse<EmptyResult>

    /** json is {"drafts": [...]}. */
    @GET("api/trpc/settings.drafts")
    suspend fun drafts(@Query("input") input: String): TrpcResponse<Map<String, Any?>>

    /** The user's scheduled messages (made by messages.scheduleMessage). */
    @GET("api/trpc/settings.reminders")
    suspend fun reminders(): TrpcResponse<List<ScheduledMessage>>

    /**
     * Cancels by an Int id, as messages.cancelScheduled does.
     */
    @POST("api/trpc/settings.cancelReminder")
    suspend fun cancelReminder(@Body body: TrpcInput<Map<String, Int>>): TrpcResponse<EmptyResult>
}
