/*
 * Wraps each call endpoint of the API so that network or parse failures come back as a failed
 * Result instead of being thrown. Query calls send their arguments as a JSON string, and create
 * and update send typed input objects. Each call unwraps the response's result, data and json
 * layers.
 */
package com.obrevia.app.data.repository

import com.google.gson.Gson
import com.obrevia.app.data.api.CallApi
import com.obrevia.app.data.api.CreateCallInput
import com.obrevia.app.data.api.TrpcInput
import com.obrevia.app.data.api.UpdateCallInput
import com.obrevia.app.data.model.CallParticipant
import com.obrevia.app.data.model.CallRecord
import com.obrevia.app.data.model.IceServer
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CallRepository @Inject constructor(
    private val api: CallApi
) {
    private val gson = Gson()
    /**
     * Nests the arguments under a "json" key, so limit 20 becomes {"json":{"limit":20}}.
     */
    private fun toInputJson(map: Map<String, Any?>): String = """{"json":${gson.toJson(map)}}"""

    suspend fun create(conversationId: Int, type: String, targetUserId: Int? = null): Result<Int?> = runCatching {
        // Prefers id and falls back to callId, and gives null when the response carries no data.
        api.create(TrpcInput(CreateCallInput(conversationId, type, targetUserId))).result?.data?.json?.let { it.id ?: it.callId }
    }

    suspend fun update(callId: Int, action: String) = runCatching {
        api.update(TrpcInput(UpdateCallInput(callId, action)))
    }

    suspend fun history(conversationId: Int? = null, limit: Int = 20): Result<List<CallRecord>> = runCatching {
        val m = mutableMapOf<String, Any?>("limit" to limit)
        // A null conversation is left out of the JSON, not sent as null.
        conversationId?.let { m["conversationId"] = it }
        val input = toInputJson(m)
        api.history(input).result?.data?.json ?: emptyList()
    }

    suspend fun getCall(callId: Int): Result<CallRecord> = runCatching {
        val input = toInputJson(mapOf("callId" to callId))
        // A missing call is a failure here, while the list methods succeed with an empty list.
        api.getCall(input).result?.data?.json ?: throw Exception("通话不存在")
    }

    suspend fun participants(callId: Int): Result<List<CallParticipant>> = runCatching {
        val input = toInputJson(mapOf("callId" to callId))
        api.participants(input).result?.data?.json ?: emptyList()
    }

    suspend fun iceServers(): Result<List<IceServer>> = runCatching {
        api.iceServers().result?.data?.json ?: emptyList()
    }

    suspend fun stats(): Result<Map<String, Any>?> = runCatching {
        // Can succeed with a null map.
        api.stats().result?.data?.json
    }
}
