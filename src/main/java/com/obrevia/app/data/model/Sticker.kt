/*
 * Describes one sticker, tied to its pack through packId, with an image URL.
 */
package com.obrevia.app.data.model

data class Sticker(
    val id: Int = 0,
    val packId: Int = 0,
    val url: String = "",
    val name: String? = null,
    val emoji: String? = null
)
