/*
 * Declares the contacts router's Retrofit endpoints for the contact list, blocking, friend
 * requests, user lookup, recommend, nearby, updateLocation and phone-number sync. Mutations post a
 * TrpcInput body; lookups GET with the serialized input string, and four queries (list,
 * getFriendRequests, getPendingCount, blockedList) take no input at all.
 */
package com.obrevia.app.data.api

import com.obrevia.app.data.model.Contact
import com.obrevia.app.data.model.FriendRequest
import com.obrevia.app.data.model.User
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Router "contacts"; contactId is the other user's id. */
@JvmSuppressWildcards
interface ContactApi {
    @GET("api/trpc/contacts.list")
    suspend fun list(): TrpcResponse<List<Contact>>

    @POST("api/trpc/contacts.add")
    suspend fun add(@Body body: TrpcInput<Map<String, Int>>): TrpcResponse<EmptyResult>

    @POST("api/trpc/contacts.delete")
    suspend fun delete(@Body body: TrpcInput<Map<String, Int>>): TrpcResponse<EmptyResult>

    @POST("api/trpc/contacts.block")
    suspend fun block(@Body body: TrpcInput<Map<String, Int>>): TrpcResponse<EmptyResult>

    @POST("api/trpc/contacts.unblock")
    suspend fun unblock(@Body body: TrpcInput<Map<String, Int>>): TrpcResponse<EmptyResult>

    @POST("api/trpc/contacts.sendFriendRequest")
    suspend fun sendFriendRequest(@Body body: TrpcInput<FriendRequestInput>): TrpcResponse<EmptyResult>

    @GET("api/trpc/contacts.getFriendRequests")
    suspend fun getFriendRequests(): TrpcResponse<List<FriendRequest>>

    /**
     * The answer is a bare Int rather than an object; a missing json leaves it null.
     */
    @GET("api/trpc/contacts.getPendingCount")
    suspend fun getPendingCount(): TrpcResponse<Int>

    @POST("api/trpc/contacts.acceptRequest")
    suspend fun acceptRequest(@Body body: TrpcInput<Map<String, Int>>): TrpcResponse<EmptyResult>

    @POST("api/trpc/contacts.rejectRequest")
    suspend fun rejectRequest(@Body body: TrpcInput<Map<String, Int>>): TrpcResponse<EmptyResult>

    @GET("api/trpc/contacts.search")
    suspend fun search(@Query("input") input: String): TrpcResponse<List<User>>

    @GET("api/trpc/contacts.getUserById")
    suspend fun getUserById(@Query("input") input: String): TrpcResponse<User>

    @GET("api/trpc/contacts.getUserByOpenId")
    suspend fun getUserByOpenId(@Query("input") input: String): TrpcResponse<User>

    @GET("api/trpc/contacts.getPublicCardByOpenId")
    suspend fun getPublicCardByOpenId(@Query("input") input: String): TrpcResponse<User>

    @GET("api/trpc/contacts.recommend")
    suspend fun recommend(@Query("input") input: String): TrpcResponse<List<User>>

    @GET("api/trpc/contacts.nearby")
    suspend fun nearby(@Query("input") input: String): TrpcResponse<List<User>>

    /**
     * MutableMap lets the caller add optional keys before sending; values are Any, so Gson writes
     * each as its own type.
     */
    @POST("api/trpc/contacts.updateLocation")
    suspend fun updateLocation(@Body body: TrpcInput<MutableMap<String, Any>>): TrpcResponse<EmptyResult>

    /**
     * Posts the phone numbers and answers with a list of users.
     */
    @POST("api/trpc/contacts.syncContacts")
    suspend fun syncContacts(@Body body: TrpcInput<ContactSyncInput>): TrpcResponse<List<User>>

    @GET("api/trpc/contacts.blockedList")
    suspend fun blockedList(): TrpcResponse<List<User>>
}
