/*
 * Needs a keyword, while the conversation id and limit are optional and default to null.
 */
package com.obrevia.app.data.api

data class SearchMessageInput(
    val keyword: String,
    val conversationId: Int? = null,
    val limit: Int? = null
)
