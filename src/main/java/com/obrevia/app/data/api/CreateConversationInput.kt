/*
 * Request data for a new conversation; name is optional, while type and memberIds are required.
 */
package com.obrevia.app.data.api

data class CreateConversationInput(
    val type: String,
    val name: String? = null,
    val memberIds: List<Int>,
)
