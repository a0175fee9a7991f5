/*
 * Holds a file key and an upload URL, which defaults to null when absent.
 */
package com.obrevia.app.data.api

data class PresignedResponse(
    val fileKey: String,
    val uploadUrl: String? = null
)
