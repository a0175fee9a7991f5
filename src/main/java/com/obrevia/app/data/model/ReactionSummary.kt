/*
 * One emoji's reaction total and the ids of users who reacted.
 */
package com.obrevia.app.data.model

data class ReactionSummary(
    val emoji: String = "",
    val count: Int = 0,
    val userIds: List<Int> = emptyList()
)
