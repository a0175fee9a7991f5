/*
 * Declares the groups router's Retrofit endpoints: group lifecycle and membership, roles and
 * muting, settings, announcements, invite links and join requests, check-in with ranking, tasks
 * and events. Most bodies are untyped maps, so key names and value types are fixed only by the
 * server; Map<String, Int> bodies take numbers only, while Map<String, Any?> ones also admit text
 * and null. Answers are read from result?.data?.json, and creating a group, task or event returns
 * an IdResult.
 */
package com.obrevia.app.data.api

import com.obrevia.app.data.model.Group
import com.obrevia.app.data.model.GroupAnnouncement
import com.obrevia.app.data.model.GroupEvent
import com.obrevia.app.data.model.GroupMember
import com.obrevia.app.data.model.GroupTask
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Router "groups": groups key on conversationId; tasks, events and check-in on groupId. */
@JvmSuppressWildcards
interface GroupApi {
    @POST("api/trpc/groups.create")
    suspend fun create(@Body body: TrpcInput<CreateGroupInput>): TrpcResponse<IdResult>

    @GET("api/trpc/groups.list")
    suspend fun list(): TrpcResponse<List<Group>>

    @GET("api/trpc/groups.getById")
    suspend fun getById(@Query("input") input: String): TrpcResponse<Group>

    @POST("api/trpc/groups.update")
    suspend fun update(@Body body: TrpcInput<Map<String, Any?>>): TrpcResponse<EmptyResult>

    @GET("api/trpc/groups.members")
    suspend fun members(@Query("input") input: String): TrpcResponse<List<GroupMember>>

    /**
     * Seven mutations here take Map<String, Int> bodies: invite, remove, leave, dissolve,
     * transfer, muteMember and revokeInviteLink.
     */
    @POST("api/trpc/groups.invite")
    suspend fun invite(@Body body: TrpcInput<Map<String, Int>>): TrpcResponse<EmptyResult>

    @POST("api/trpc/groups.remove")
    suspend fun remove(@Body body: TrpcInput<Map<String, Int>>): TrpcResponse<EmptyResult>

    @POST("api/trpc/groups.leave")
    suspend fun leave(@Body body: TrpcInput<Map<String, Int>>): TrpcResponse<EmptyResult>

    @POST("api/trpc/groups.dissolve")
    suspend fun dissolve(@Body body: TrpcInput<Map<String, Int>>): TrpcResponse<EmptyResult>

    @POST("api/trpc/groups.transfer")
    suspend fun transfer(@Body body: TrpcInput<Map<String, Int>>): TrpcResponse<EmptyResult>

    @GET("api/trpc/groups.getAnnouncement")
    suspend fun getAnnouncement(@Query("input") input: String): TrpcResponse<GroupAnnouncement>

    @POST("api/trpc/groups.announce")
    suspend fun announce(@Body body: TrpcInput<Map<String, Any>>): TrpcResponse<EmptyResult>

    @POST("api/trpc/groups.setRole")
    suspend fun setRole(@Body body: TrpcInput<Map<String, Any>>): TrpcResponse<EmptyResult>

    @POST("api/trpc/groups.muteMember")
    suspend fun muteMember(@Body body: TrpcInput<Map<String, Int>>): TrpcResponse<EmptyResult>

    @POST("api/trpc/groups.updateSettings")
    suspend fun updateSettings(@Body body: TrpcInput<Map<String, Any?>>): TrpcResponse<EmptyResult>

    /**
     * Creating a link posts InviteLinkInput and answers with a string map, the same shape
     * getInviteLink returns.
     */
    @POST("api/trpc/groups.createInviteLink")
    suspend fun createInviteLink(@Body body: TrpcInput<InviteLinkInput>): TrpcResponse<Map<String, String>>

    /**
     * The answer is Map<String, Any>, so numbers in it arrive as Double under Gson's default
     * reading.
     */
    @POST("api/trpc/groups.checkin")
    suspend fun checkin(@Body body: TrpcInput<Map<String, Any?>>): TrpcResponse<Map<String, Any>>

    @GET("api/trpc/groups.listTasks")
    suspend fun listTasks(@Query("input") input: String): TrpcResponse<List<GroupTask>>

    @POST("api/trpc/groups.createTask")
    suspend fun createTask(@Body body: TrpcInput<Map<String, Any?>>): TrpcResponse<IdResult>

    @GET("api/trpc/groups.listEvents")
    suspend fun listEvents(@Query("input") input: String): TrpcResponse<List<GroupEvent>>

    @POST("api/trpc/groups.createEvent")
    suspend fun createEvent(@Body body: TrpcInput<Map<String, Any?>>): TrpcResponse<IdResult>

    @POST("api/trpc/groups.rsvp")
    suspend fun rsvp(@Body body: TrpcInput<Map<String, Any>>): TrpcResponse<EmptyResult>

    @GET("api/trpc/groups.getInviteLink")
    suspend fun getInviteLink(@Query("input") input: String): TrpcResponse<Map<String, String>>

    @POST("api/trpc/groups.revokeInviteLink")
    suspend fun revokeInviteLink(@Body body: TrpcInput<Map<String, Int>>): TrpcResponse<EmptyResult>

    /**
     * Joining by code sends a String map, unlike the membership calls above, which send Int maps.
     */
    @POST("api/trpc/groups.joinByCode")
    suspend fun joinByCode(@Body body: TrpcInput<Map<String, String>>): TrpcResponse<EmptyResult>

    /**
     * Join requests and checkinRanking come back as lists of untyped maps, so their fields and
     * number types are not checked on the client.
     */
    @GET("api/trpc/groups.getJoinRequests")
    suspend fun getJoinRequests(@Query("input") input: String): TrpcResponse<List<Map<String, Any>>>

    @POST("api/trpc/groups.reviewJoinRequest")
    suspend fun reviewJoinRequest(@Body body: TrpcInput<Map<String, Any>>): TrpcResponse<EmptyResult>

    @GET("api/trpc/groups.checkinRanking")
    suspend fun checkinRanking(@Query("input") input: String): TrpcResponse<List<Map<String, Any>>>

    @POST("api/trpc/groups.updateTaskStatus")
    suspend fun updateTaskStatus(@Body body: TrpcInput<Map<String, Any>>): TrpcResponse<EmptyResult>
}
