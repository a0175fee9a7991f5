/*
 * One call participant; defaults fill fields missing from the JSON.
 */
package com.obrevia.app.data.model

data class CallParticipant(
    val userId: Int = 0,
    val userName: String? = null,
    val status: String? = null
)
