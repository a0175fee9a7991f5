/*
 * Message states, each paired with its wire string.
 */
package com.obrevia.app.data.model

enum class MessageStatus(val value: String) {
    SENDING("sending"), SENT("sent"), DELIVERED("delivered"), READ("read"), FAILED("failed"), REVOKED("revoked");

    companion object {
        /**
         * Linear scan; an unmatched string such as "queued" falls back to SENT.
         */
        fun fromValue(value: String): MessageStatus = entries.firstOrNull { it.value == value } ?: SENT
    }
}
