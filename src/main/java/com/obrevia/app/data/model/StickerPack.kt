/*
 * Describes a sticker pack; stickers and stickerCount are set independently, so they need not
 * agree.
 */
package com.obrevia.app.data.model

data class StickerPack(
    val id: Int = 0,
    val name: String = "",
    val coverUrl: String? = null,
    val description: String? = null,
    val stickers: List<Sticker>? = null,
    val stickerCount: Int = 0,
    val isInstalled: Boolean = false
)
