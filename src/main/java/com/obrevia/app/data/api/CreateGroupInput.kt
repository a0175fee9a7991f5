/*
 * Request data for a new group; name and memberIds are required, and description is optional.
 */
package com.obrevia.app.data.api

data class CreateGroupInput(
    val name: String,
    val memberIds: List<Int>,
    val description: String? = null,
)
