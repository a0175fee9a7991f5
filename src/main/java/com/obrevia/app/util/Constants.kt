package com.obrevia.app.util

import com.obrevia.app.BuildConfig

object Constants {
    /** Backend root, ending in '/'; the system property imchat.backend overrides the build setting. */
    val BASE_URL: String
        get() = (System.getProperty("imchat.backend") ?: BuildConfig.BACKEND_URL).let { if (it.endsWith("/")) it else "$it/" }

    /** The backend's WebSocket: same host, scheme ws/wss, path "ws". */
    val WS_URL: String
        get() = BASE_URL.replaceFirst("http", "ws") + "ws"
}
