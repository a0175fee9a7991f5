/*
 * A moment post with its images, like state and counts; JSON fields that are absent keep the
 * defaults shown, such as an empty image list.
 */
package com.obrevia.app.data.model

data class Moment(
    val id: Int = 0,
    val authorId: Int = 0,
    val authorName: String = "",
    val authorAvatar: String? = null,
    val content: String = "",
    val images: List<String> = emptyList(),
    val isLiked: Boolean = false,
    val likeCount: Int = 0,
    val commentCount: Int = 0,
    val createdAt: String? = null
)
