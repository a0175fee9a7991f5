/*
 * Links one emoji string to a message identified by its integer id.
 */
package com.obrevia.app.data.api

data class ReactionInput(
    val messageId: Int,
    val emoji: String
)
