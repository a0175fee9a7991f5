/*
 * One ICE server entry: its URLs and optional credentials.
 */
package com.obrevia.app.data.model

data class IceServer(
    val urls: List<String> = emptyList(),
    val username: String? = null,
    val credential: String? = null
)
