package com.obrevia.app.data.api

/** base64 carries the whole file; mime is its MIME type. */
data class UploadCompleteInput(
    val fileKey: String,
    val base64: String,
    val mime: String,
    val fileName: String,
    val conversationId: Int? = null
)
