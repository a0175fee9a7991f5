/*
 * A group event; goingCount and myStatus default to 0 and null.
 */
package com.obrevia.app.data.model

data class GroupEvent(
    val id: Int = 0,
    val groupId: Int = 0,
    val title: String = "",
    val startAt: String? = null,
    val location: String? = null,
    val goingCount: Int = 0,
    val myStatus: String? = null
)
