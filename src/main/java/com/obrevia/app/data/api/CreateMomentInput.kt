/*
 * Request data for posting a moment; visibility defaults to "public", and the media lists and
 * location are optional.
 */
package com.obrevia.app.data.api

data class CreateMomentInput(
    val content: String,
    val images: List<String>? = null,
    val videos: List<String>? = null,
    val visibility: String = "public",
    val location: String? = null,
)
