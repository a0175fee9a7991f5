package com.obrevia.app.data.api

// ── Upload ──

data class PresignedInput(
    val fileName: String,
    val fileType: String,
    val fileSize: Int
)
