/*
 * Turns group join requests, each a map of loosely typed fields, into lazy list rows. An instance
 * serves as the LazyListScope builder: each call reads the current list from the state and emits a
 * list item and a divider per request, with the row's action buttons bound to the view model and
 * that request's id.
 */
package com.obrevia.app.ui.groups

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Divider
import androidx.compose.material3.ListItem
import androidx.compose.runtime.State

/**
 * Content of the join-request list: one list item followed by a divider per request.
 */
internal class GroupJoinRequestsLazyListContent(
    private val itemsState: State<List<Map<String, Any?>>>,
    private val vm: GroupJoinRequestsVM
) : (LazyListScope) -> Unit {
    override fun invoke(
        scope: LazyListScope,
    ) {
        // Read once per call, so every row comes from the same list snapshot.
        val items = itemsState.value
        // Keys use the same id conversion as the actions, so a row keeps its identity when the
        // list reorders.
        scope.items(
            items,
            key = { r -> (r["id"] as? Number)?.toInt() ?: 0 },
        ) { r ->
            val id = (r["id"] as? Number)?.toInt() ?: 0
            // Without a userName string, a fixed prefix plus userId is shown, e.g. userId 42 gives
            // prefix + "42", and a missing userId gives prefix + "0".
            val name = r["userName"] as? String ?: ("用户" + ((r["userId"] as? Number)?.toInt() ?: 0))
            val avatar = r["userAvatar"] as? String
            // Blank messages become null so no supporting line appears.
            val msg = (r["message"] as? String)?.takeIf { it.isNotBlank() }
            ListItem(
                headlineContent = { JoinRequestHeadline(name) },
                supportingContent = if (msg != null) {
                    { JoinRequestMessage(msg) }
                } else {
                    null
                },
                leadingContent = { JoinRequestAvatar(avatar) },
                trailingContent = { JoinRequestActions(vm, id) }
            )
            Divider()
        }
    }
}
