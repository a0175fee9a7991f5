package com.obrevia.app.data.model

data class GroupTask(
    val id: Int = 0,
    val groupId: Int = 0,
    val title: String = "",
    val status: String = "todo",
    val assigneeId: Int? = null,
    val dueAt: String? = null
)
