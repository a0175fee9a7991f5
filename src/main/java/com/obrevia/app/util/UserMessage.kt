package com.obrevia.app.util

import java.io.IOException
import retrofit2.HttpException

/**
 * Text to show for a failure: the server's message (the interceptor puts it in the HTTP status
 * message), the exception's own message, or [fallback].
 */
fun Throwable.userMessage(fallback: String): String = when (this) {
    is HttpException -> message().takeIf { it.isNotBlank() } ?: fallback
    is IOException -> "$fallback：网络连接失败"
    else -> message?.takeIf { it.isNotBlank() } ?: fallback
}

@JvmName("userMessageOf")
fun userMessage(t: Throwable, fallback: String): String = t.userMessage(fallback)
