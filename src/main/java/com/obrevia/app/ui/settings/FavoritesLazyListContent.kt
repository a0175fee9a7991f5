/*
 * Renders favorite messages, each held as a loosely typed map, as starred rows with a delete
 * button in a lazy list. The class serves as the LazyListScope builder: each call reads the
 * current list from the state and routes deletions to the view model by message id.
 */
package com.obrevia.app.ui.settings

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.State

internal class FavoritesLazyListContent(
    private val itemsState: State<List<Map<String, Any?>>>,
    private val vm: FavoritesViewModel,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyColumn: LazyListScope) {
        val list = itemsState.value
        // Row keys use messageId as an Int, falling back to the map's hash code when the id is
        // missing or not a number.
        lazyColumn.items(
            count = list.size,
            key = { i -> (list[i]["messageId"] as? Number)?.toInt() ?: list[i].hashCode() },
            contentType = { null },
        ) { i ->
            val m = list[i]
            // Missing or mistyped fields fall back to defaults
            val messageId = (m["messageId"] as? Number)?.toInt() ?: 0
            val content = m["content"] as? String ?: ""
            // A type other than "text" is shown as a prefix, so type "image" with content "cat"
            // reads "[image] cat".
            val type = m["type"] as? String ?: "text"
            // A null name makes supportingContent null, so the row has no second line.
            val conversationName = m["conversationName"] as? String
            ListItem(
                headlineContent = {
                    Text(if (type == "text") content else "[$type] $content")
                },
                supportingContent = conversationName?.let { name -> { Text(name) } },
                leadingContent = { Icon(Icons.Filled.Star, contentDescription = null) },
                trailingContent = {
                    IconButton(
                        onClick = { vm.remove(messageId) },
                        content = { Icon(Icons.Filled.Delete, contentDescription = null) },
                    )
                },
            )
            Divider()
        }
    }
}
