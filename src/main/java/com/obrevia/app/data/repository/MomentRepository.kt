/*
 * Wraps each MomentApi call in a Result via runCatching, so thrown errors return as failures.
 * Listing sends paging as encoded JSON text; other calls wrap typed input in TrpcInput, and create
 * and comment unwrap a new id from the nested response.
 */
package com.obrevia.app.data.repository

import com.obrevia.app.data.api.CreateMomentInput
import com.obrevia.app.data.api.EmptyResult
import com.obrevia.app.data.api.MomentApi
import com.obrevia.app.data.api.MomentCommentInput
import com.obrevia.app.data.api.MomentIdInput
import com.obrevia.app.data.api.TrpcInput
import com.obrevia.app.data.api.TrpcResponse
import com.obrevia.app.data.model.Moment

import java.net.URLEncoder

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MomentRepository @Inject constructor(private val api: MomentApi) {

    suspend fun list(page: Int = 1, limit: Int = 20): Result<List<Moment>> = runCatching {
        // tRPC queries take their input as URL-encoded JSON
        val inputJson = """{"json":{"page":$page,"limit":$limit}}"""
        val encoded = URLEncoder.encode(inputJson, "UTF-8")
        // Any missing level of the response yields an empty list, not a failure.
        api.list(encoded).result?.data?.json ?: emptyList()
    }

    suspend fun create(
        content: String,
        images: List<String>? = null,
        videos: List<String>? = null,
        visibility: String = "public",
        location: String? = null,
    ): Result<Int> = runCatching {
        val hasImages = !images.isNullOrEmpty()
        val hasVideos = !videos.isNullOrEmpty()
        // A post needs non-blank text or at least one image or video; otherwise require throws,
        // which runCatching turns into a failure.
        require(content.trim().isNotEmpty() || hasImages || hasVideos) { "内容、图片、视频至少需要一项" }

        val input = TrpcInput(CreateMomentInput(content, images, videos, visibility, location))
        val response = api.create(input)
        // A response without a momentId becomes a failure rather than a default id.
        response.result?.data?.json?.momentId ?: throw Exception("create failed")
    }

    /**
     * Returns the raw response, so callers must inspect it themselves.
     */
    suspend fun like(id: Int): Result<TrpcResponse<EmptyResult>> = runCatching {
        api.like(TrpcInput(MomentIdInput(id)))
    }

    suspend fun unlike(id: Int): Result<TrpcResponse<EmptyResult>> = runCatching {
        api.unlike(TrpcInput(MomentIdInput(id)))
    }

    suspend fun comment(id: Int, content: String, replyToId: Int? = null): Result<Int> = runCatching {
        val response = api.comment(TrpcInput(MomentCommentInput(id, content, replyToId)))
        response.result?.data?.json?.commentId ?: throw Exception("comment failed")
    }
}
