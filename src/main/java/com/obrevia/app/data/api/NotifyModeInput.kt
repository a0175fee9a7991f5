/*
 * Carries a conversation id together with a notify mode string as input.
 */
package com.obrevia.app.data.api

data class NotifyModeInput(
    val conversationId: Int,
    val notifyMode: String
)
