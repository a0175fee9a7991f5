package com.obrevia.app.util

/** What an app QR code points at. */
sealed class ImChatQrTarget {
    data class User(val openId: String) : ImChatQrTarget()
    data class Group(val code: String) : ImChatQrTarget()
}

private const val QR_USER = "imchat://user/"
private const val QR_GROUP = "imchat://group/"

/** Text of the QR code for this target; [parseImChatQr] reads it back. */
fun ImChatQrTarget.toQrText(): String = when (this) {
    is ImChatQrTarget.User -> QR_USER + openId
    is ImChatQrTarget.Group -> QR_GROUP + code
}

/** "imchat://user/<openId>" or "imchat://group/<code>"; anything else gives null. */
fun parseImChatQr(raw: String): ImChatQrTarget? {
    val text = raw.trim()
    return when {
        text.startsWith(QR_USER) -> text.removePrefix(QR_USER).takeIf { it.isNotBlank() }?.let { ImChatQrTarget.User(it) }
        text.startsWith(QR_GROUP) -> text.removePrefix(QR_GROUP).takeIf { it.isNotBlank() }?.let { ImChatQrTarget.Group(it) }
        else -> null
    }
}
