/*
 * Message kinds with their wire strings, parsed leniently by fromValue.
 */
package com.obrevia.app.data.model

enum class MessageType(val value: String) {
    TEXT("text"), IMAGE("image"), FILE("file"), VOICE("voice"), VIDEO("video"), LOCATION("location"),
    /**
     * UNKNOWN's value is empty, so an empty string also maps to UNKNOWN by a direct match.
     */
    STICKER("sticker"), POLL("poll"), CONTACT_CARD("contact_card"), SYSTEM("system"), UNKNOWN("");

    companion object {
        /** Unknown strings (e.g. "revoked") map to UNKNOWN. */
        fun fromValue(value: String): MessageType = entries.firstOrNull { it.value == value } ?: UNKNOWN
    }
}
