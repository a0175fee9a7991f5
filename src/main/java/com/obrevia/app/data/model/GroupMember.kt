package com.obrevia.app.data.model

/** role is "owner", "admin" or "member". */
data class GroupMember(
    val userId: Int = 0,
    val nickname: String? = null,
    val user: User? = null,
    val role: String = "member"
)
