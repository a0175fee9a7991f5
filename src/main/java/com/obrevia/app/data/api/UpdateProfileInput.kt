/*
 * Body of users.updateProfile; every field is optional and defaults to null.
 */
package com.obrevia.app.data.api

data class UpdateProfileInput(
    val name: String? = null,
    val avatar: String? = null,
    val bio: String? = null,
    val gender: String? = null,
    val region: String? = null
)
