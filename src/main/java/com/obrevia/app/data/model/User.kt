/*
 * Holds a user's profile, mapping the snake_case timestamp keys through Gson, and derives a name
 * and an ID for display.
 */
package com.obrevia.app.data.model

import com.google.gson.annotations.SerializedName

data class User(
    val id: Int = 0,
    val openId: String? = null,
    val username: String = "",
    val nickname: String? = null,
    val name: String? = null,
    val avatar: String? = null,
    val bio: String? = null,
    val online: Boolean = false,
    val phone: String? = null,
    val email: String? = null,
    val gender: String? = null,
    val region: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    val vipLevel: Int? = null,
    val level: Int? = null,
    val exp: Int? = null
) {
    /**
     * Takes the first non-blank of nickname, username and name, then openId even if blank, else
     * "User #7" for id 7.
     */
    val displayName: String get() = nickname?.takeIf { it.isNotBlank() }
        ?: username.takeIf { it.isNotBlank() }
        ?: name?.takeIf { it.isNotBlank() }
        ?: openId
        ?: "User #$id"

    /**
     * Falls back to the numeric id, such as "42", when openId is null or blank.
     */
    val displayId: String get() = openId?.takeIf { it.isNotBlank() } ?: id.toString()
}
