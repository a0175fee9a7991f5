/*
 * Wraps ContactApi's contact, friend-request, user-lookup, discovery and blacklist calls so that
 * each returns a Kotlin Result instead of throwing. Every method runs its call inside runCatching,
 * so any exception from the API layer comes back as Result.failure. Methods with arguments pass
 * either a TrpcInput object (contact actions, requests, location, contact sync) or a JSON string
 * built by toInputJson (search, user lookups, recommend, nearby). Responses are unwrapped through
 * result, data and json, and a missing level becomes an empty list, zero or null.
 */
package com.obrevia.app.data.repository

import com.google.gson.Gson
import com.obrevia.app.data.api.ContactApi
import com.obrevia.app.data.api.ContactSyncInput
import com.obrevia.app.data.api.EmptyResult
import com.obrevia.app.data.api.FriendRequestInput
import com.obrevia.app.data.api.TrpcInput
import com.obrevia.app.data.api.TrpcResponse
import com.obrevia.app.data.model.Contact
import com.obrevia.app.data.model.FriendRequest
import com.obrevia.app.data.model.User
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ContactRepository @Inject constructor(
    private val api: ContactApi
) {
    /**
     * One Gson instance is reused by every toInputJson call and only serializes the small argument
     * maps.
     */
    private val gson = Gson()

    /**
     * Nests the serialized map under a json key, so mapOf("userId" to 5) becomes
     * {"json":{"userId":5}}.
     */
    private fun toInputJson(map: Map<String, Any>): String =
        """{"json":${gson.toJson(map)}}"""

    // ── Contacts ──

    suspend fun list(): Result<List<Contact>> = runCatching {
        // A response lacking result, data or json gives a successful empty list, not a failure.
        api.list().result?.data?.json ?: emptyList()
    }

    suspend fun add(contactId: Int): Result<TrpcResponse<EmptyResult>> = runCatching {
        val input = TrpcInput(mapOf("contactId" to contactId))
        api.add(input)
    }

    suspend fun delete(contactId: Int): Result<TrpcResponse<EmptyResult>> = runCatching {
        val input = TrpcInput(mapOf("contactId" to contactId))
        api.delete(input)
    }

    suspend fun block(contactId: Int): Result<TrpcResponse<EmptyResult>> = runCatching {
        val input = TrpcInput(mapOf("contactId" to contactId))
        api.block(input)
    }

    suspend fun unblock(contactId: Int): Result<TrpcResponse<EmptyResult>> = runCatching {
        val input = TrpcInput(mapOf("contactId" to contactId))
        api.unblock(input)
    }

    /**
     * message defaults to null and is passed to FriendRequestInput unchanged.
     */
    suspend fun sendFriendRequest(toUserId: Int, message: String? = null): Result<TrpcResponse<EmptyResult>> =
        runCatching {
            val input = TrpcInput(FriendRequestInput(toUserId, message))
            api.sendFriendRequest(input)
        }

    suspend fun getFriendRequests(): Result<List<FriendRequest>> = runCatching {
        api.getFriendRequests().result?.data?.json ?: emptyList()
    }

    suspend fun getPendingCount(): Result<Int> = runCatching {
        // A missing count reads as 0, so callers cannot tell an absent value from having no
        // pending requests.
        api.getPendingCount().result?.data?.json ?: 0
    }

    suspend fun acceptRequest(requestId: Int): Result<TrpcResponse<EmptyResult>> = runCatching {
        val input = TrpcInput(mapOf("requestId" to requestId))
        api.acceptRequest(input)
    }

    suspend fun rejectRequest(requestId: Int): Result<TrpcResponse<EmptyResult>> = runCatching {
        val input = TrpcInput(mapOf("requestId" to requestId))
        api.rejectRequest(input)
    }

    suspend fun search(keyword: String): Result<List<User>> = runCatching {
        // The keyword is trimmed first, so "  ann " is sent as "ann", and a blank or
        // whitespace-only keyword returns an empty list without calling the API.
        val q = keyword.trim()
        if (q.isBlank()) return@runCatching emptyList()
        api.search(toInputJson(mapOf("keyword" to q))).result?.data?.json ?: emptyList()
    }

    suspend fun getUserById(userId: Int): Result<User?> = runCatching {
        // Unlike the list methods, a missing user stays null inside a successful Result.
        api.getUserById(toInputJson(mapOf("userId" to userId))).result?.data?.json
    }

    suspend fun getUserByOpenId(openId: String): Result<User?> = runCatching {
        api.getUserByOpenId(toInputJson(mapOf("openId" to openId))).result?.data?.json
    }

    suspend fun getPublicCardByOpenId(openId: String): Result<User?> = runCatching {
        api.getPublicCardByOpenId(toInputJson(mapOf("openId" to openId))).result?.data?.json
    }

    // ── Nearby / Discover ──

    suspend fun recommend(limit: Int = 10): Result<List<User>> = runCatching {
        api.recommend(toInputJson(mapOf("limit" to limit))).result?.data?.json ?: emptyList()
    }

    /**
     * Defaults to 20 entries, twice the recommend default.
     */
    suspend fun nearby(limit: Int = 20): Result<List<User>> = runCatching {
        api.nearby(toInputJson(mapOf("limit" to limit))).result?.data?.json ?: emptyList()
    }

    suspend fun updateLocation(latitude: Double, longitude: Double, city: String? = null): Result<TrpcResponse<EmptyResult>> =
        runCatching {
            val data = mutableMapOf<String, Any>(
                "latitude" to latitude,
                "longitude" to longitude
            )
            // city is added only when non-null, so the key is left out of the input instead of
            // being sent as null.
            if (city != null) data["city"] = city
            val input = TrpcInput(data)
            api.updateLocation(input)
        }

    suspend fun syncContacts(phoneNumbers: List<String>): Result<List<User>> = runCatching {
        val input = TrpcInput(ContactSyncInput(phoneNumbers))
        // Phone numbers are sent exactly as given, with no trimming or deduplication here.
        api.syncContacts(input).result?.data?.json ?: emptyList()
    }

    // ── Blacklist ──

    suspend fun blockedList(): Result<List<User>> = runCatching {
        api.blockedList().result?.data?.json ?: emptyList()
    }
}
