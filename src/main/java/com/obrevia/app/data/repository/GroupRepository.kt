/*
 * Wraps each group-related GroupApi call as a suspend function that returns a Kotlin Result, so
 * callers receive failures as values rather than exceptions. Read-style calls that take arguments
 * pass them as a pre-serialized string built by toInputJson. Write-style calls hand a TrpcInput
 * object to the api instead. Responses are unwrapped through result.data.json, and a missing
 * payload becomes null, an empty collection or, for getById, a failure. No per-call state is kept,
 * so the methods can be called in any order.
 */
package com.obrevia.app.data.repository

import com.google.gson.Gson
import com.obrevia.app.data.api.CreateGroupInput
import com.obrevia.app.data.api.EmptyResult
import com.obrevia.app.data.api.GroupApi
import com.obrevia.app.data.api.IdResult
import com.obrevia.app.data.api.InviteLinkInput
import com.obrevia.app.data.api.TrpcInput
import com.obrevia.app.data.api.TrpcResponse
import com.obrevia.app.data.model.Group
import com.obrevia.app.data.model.GroupAnnouncement
import com.obrevia.app.data.model.GroupEvent
import com.obrevia.app.data.model.GroupMember
import com.obrevia.app.data.model.GroupTask
import javax.inject.Inject
import javax.inject.Singleton

/**
 * A single instance is shared; besides api, its only field is a Gson used to build query strings.
 */
@Singleton
class GroupRepository @Inject constructor(private val api: GroupApi) {
    /**
     * Reused by every toInputJson call instead of creating a serializer per request.
     */
    private val gson = Gson()

    /**
     * Nests the serialized map under a "json" key, e.g. mapOf("conversationId" to 5) gives
     * {"json":{"conversationId":5}}; keys keep the order the caller inserted them, since mapOf and
     * mutableMapOf build linked maps.
     */
    private fun toInputJson(map: Map<String, Any?>): String =
        """{"json":${gson.toJson(map)}}"""

    suspend fun create(name: String, memberIds: List<Int>, description: String? = null): Result<IdResult?> {
        return try {
            // Mutation path: the argument object goes into TrpcInput rather than into a pre-built
            // string.
            val resp = api.create(TrpcInput(json = CreateGroupInput(name, memberIds, description)))
            // Null when any of result, data or json is absent, so callers must check the id even
            // on success.
            Result.success(resp.result?.data?.json)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun list(): Result<List<Group>> {
        return try {
            val resp = api.list()
            // A missing payload and an empty group list both give an empty success, so callers
            // cannot tell them apart.
            val data = resp.result?.data?.json ?: emptyList()
            Result.success(data)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun getById(conversationId: Int): Result<Group> {
        return try {
            val inputJson = toInputJson(mapOf("conversationId" to conversationId))
            val resp = api.getById(inputJson)
            // The throw sits inside the try, so the catch below turns a null payload into
            // Result.failure with that fixed message rather than returning a null success.
            Result.success(resp.result?.data?.json ?: throw Exception("群组不存在"))
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun update(conversationId: Int, name: String? = null, avatar: String? = null, description: String? = null): Result<TrpcResponse<EmptyResult>> {
        return try {
            // Only non-null optional arguments are added, so update(7, name = "A") sends
            // {"conversationId":7,"name":"A"} with no avatar or description keys.
            val map = mutableMapOf<String, Any?>("conversationId" to conversationId)
            name?.let { map["name"] = it }
            avatar?.let { map["avatar"] = it }
            description?.let { map["description"] = it }
            // The whole TrpcResponse is returned rather than an unwrapped payload, so success only
            // means the call did not throw.
            val resp = api.update(TrpcInput(json = map))
            Result.success(resp)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun members(conversationId: Int): Result<List<GroupMember>> {
        return try {
            val inputJson = toInputJson(mapOf("conversationId" to conversationId))
            val resp = api.members(inputJson)
            Result.success(resp.result?.data?.json ?: emptyList())
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun invite(conversationId: Int, userId: Int): Result<TrpcResponse<EmptyResult>> {
        return try {
            Result.success(api.invite(TrpcInput(json = mapOf("conversationId" to conversationId, "userId" to userId))))
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun remove(conversationId: Int, userId: Int): Result<TrpcResponse<EmptyResult>> {
        return try {
            Result.success(api.remove(TrpcInput(json = mapOf("conversationId" to conversationId, "userId" to userId))))
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun leave(conversationId: Int): Result<TrpcResponse<EmptyResult>> {
        return try {
            Result.success(api.leave(TrpcInput(json = mapOf("conversationId" to conversationId))))
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun dissolve(conversationId: Int): Result<TrpcResponse<EmptyResult>> {
        return try {
            Result.success(api.dissolve(TrpcInput(json = mapOf("conversationId" to conversationId))))
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun transferOwnership(conversationId: Int, newOwnerId: Int): Result<TrpcResponse<EmptyResult>> {
        return try {
            Result.success(api.transfer(TrpcInput(json = mapOf("conversationId" to conversationId, "newOwnerId" to newOwnerId))))
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun getAnnouncement(conversationId: Int): Result<GroupAnnouncement?> {
        return try {
            val inputJson = toInputJson(mapOf("conversationId" to conversationId))
            val resp = api.getAnnouncement(inputJson)
            // Unlike getById, a null payload stays a successful null here, so callers must handle
            // an absent announcement themselves.
            Result.success(resp.result?.data?.json)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun publishAnnouncement(conversationId: Int, content: String): Result<TrpcResponse<EmptyResult>> {
        return try {
            Result.success(api.announce(TrpcInput(json = mapOf("conversationId" to conversationId, "content" to content))))
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun setRole(conversationId: Int, userId: Int, role: String): Result<TrpcResponse<EmptyResult>> {
        return try {
            Result.success(api.setRole(TrpcInput(json = mapOf("conversationId" to conversationId, "userId" to userId, "role" to role))))
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun muteMember(conversationId: Int, userId: Int, duration: Int): Result<TrpcResponse<EmptyResult>> {
        return try {
            // duration is forwarded unchanged; no range check happens in this method.
            Result.success(api.muteMember(TrpcInput(json = mapOf("conversationId" to conversationId, "userId" to userId, "duration" to duration))))
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun updateSettings(conversationId: Int, inviteMode: String? = null, joinApproval: Boolean? = null): Result<TrpcResponse<EmptyResult>> {
        return try {
            // Same optional-key rule as update: joinApproval = false is still sent, because only
            // null values are skipped.
            val map = mutableMapOf<String, Any?>("conversationId" to conversationId)
            inviteMode?.let { map["inviteMode"] = it }
            joinApproval?.let { map["joinApproval"] = it }
            Result.success(api.updateSettings(TrpcInput(json = map)))
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * The expiresInHours default of 168 is 7 × 24 hours, a week; maxUses defaults to 0 and is
     * passed through unchanged inside InviteLinkInput.
     */
    suspend fun createInviteLink(conversationId: Int, expiresInHours: Int = 168, maxUses: Int = 0): Result<Map<String, String>?> {
        return try {
            val resp = api.createInviteLink(TrpcInput(json = InviteLinkInput(conversationId, expiresInHours, maxUses)))
            Result.success(resp.result?.data?.json)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun checkin(groupId: Int, conversationId: Int, note: String? = null): Result<Map<String, Any>> {
        return try {
            // Unlike the other calls, check-in sends both groupId and conversationId; note is
            // added only when non-null.
            val map = mutableMapOf<String, Any?>("groupId" to groupId, "conversationId" to conversationId)
            note?.let { map["note"] = it }
            val resp = api.checkin(TrpcInput(json = map))
            // A missing payload becomes an empty map, so a success guarantees no particular key.
            Result.success(resp.result?.data?.json ?: emptyMap())
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun listTasks(groupId: Int, status: String? = null): Result<List<GroupTask>> {
        return try {
            // The status filter is left out when null, so listTasks(3) sends
            // {"json":{"groupId":3}}.
            val map = mutableMapOf<String, Any?>("groupId" to groupId)
            status?.let { map["status"] = it }
            val inputJson = toInputJson(map)
            val resp = api.listTasks(inputJson)
            Result.success(resp.result?.data?.json ?: emptyList())
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * data is forwarded as-is and no keys are added here, so the caller builds the entire payload.
     */
    suspend fun createTask(data: Map<String, Any?>): Result<IdResult?> {
        return try {
            val resp = api.createTask(TrpcInput(json = data))
            Result.success(resp.result?.data?.json)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun listEvents(groupId: Int): Result<List<GroupEvent>> {
        return try {
            val inputJson = toInputJson(mapOf("groupId" to groupId))
            val resp = api.listEvents(inputJson)
            Result.success(resp.result?.data?.json ?: emptyList())
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * As with createTask, the caller supplies the full payload map.
     */
    suspend fun createEvent(data: Map<String, Any?>): Result<IdResult?> {
        return try {
            val resp = api.createEvent(TrpcInput(json = data))
            Result.success(resp.result?.data?.json)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun rsvp(eventId: Int, status: String): Result<TrpcResponse<EmptyResult>> {
        return try {
            Result.success(api.rsvp(TrpcInput(json = mapOf("eventId" to eventId, "status" to status))))
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    // ==================== 邀请链接 ====================

    suspend fun getInviteLink(conversationId: Int): Result<Map<String, String>> {
        // Returns an empty map when the payload is missing, whereas createInviteLink returns null
        // in that case.
        return try {
            val inputJson = toInputJson(mapOf("conversationId" to conversationId))
            val resp = api.getInviteLink(inputJson)
            Result.success(resp.result?.data?.json ?: emptyMap())
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun revokeInviteLink(conversationId: Int): Result<TrpcResponse<EmptyResult>> {
        return try {
            Result.success(api.revokeInviteLink(TrpcInput(json = mapOf("conversationId" to conversationId))))
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun joinByCode(code: String): Result<TrpcResponse<EmptyResult>> {
        return try {
            // The code string is sent exactly as given, with no trimming or format check.
            Result.success(api.joinByCode(TrpcInput(json = mapOf("code" to code))))
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    // ==================== 入群申请 ====================

    suspend fun getJoinRequests(conversationId: Int): Result<List<Map<String, Any>>> {
        // Each request comes back as an untyped map, so the caller must resolve field names and
        // value types.
        return try {
            val inputJson = toInputJson(mapOf("conversationId" to conversationId))
            val resp = api.getJoinRequests(inputJson)
            Result.success(resp.result?.data?.json ?: emptyList())
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun reviewJoinRequest(requestId: Int, approved: Boolean): Result<TrpcResponse<EmptyResult>> {
        return try {
            // approved = false is sent explicitly rather than omitted, since mapOf keeps every key
            // it is given.
            Result.success(api.reviewJoinRequest(TrpcInput(json = mapOf("requestId" to requestId, "approved" to approved))))
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    // ==================== 打卡排行 ====================

    suspend fun checkinRanking(groupId: Int, limit: Int = 20): Result<List<Map<String, Any>>> {
        return try {
            // limit defaults to 20 and is always included, e.g. checkinRanking(4) sends
            // {"json":{"groupId":4,"limit":20}}.
            val inputJson = toInputJson(mapOf("groupId" to groupId, "limit" to limit))
            val resp = api.checkinRanking(inputJson)
            Result.success(resp.result?.data?.json ?: emptyList())
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    // ==================== 任务状态 ====================

    suspend fun updateTaskStatus(taskId: Int, status: String): Result<TrpcResponse<EmptyResult>> {
        return try {
            // Keyed only by taskId, so the caller does not pass a group or conversation id here.
            Result.success(api.updateTaskStatus(TrpcInput(json = mapOf("taskId" to taskId, "status" to status))))
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }
}
