package com.obrevia.app.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.obrevia.app.data.model.Conversation

/**
 * Scope block for the conversation-picker `LazyColumn` in the forward picker.
 *
 * Each conversation is keyed by its id and shown as a clickable list item that reports the pick.
 */
internal class ForwardPickerItemsBuilder(
    private val conversations: MutableState<List<Conversation>>,
    private val onPick: (conversationId: Int) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(list: LazyListScope) {
        // Read once so the key lambda and item content index the same list snapshot.
        val picks = conversations.value
        // Keys are conversation ids, so ids must be unique within the list; Compose rejects
        // duplicate keys.
        list.items(
            count = picks.size,
            key = { index -> picks[index].id },
            contentType = { _ -> null },
        ) { index ->
            val conv = picks[index]
            // Reuses the click handler until the callback or conversation changes.
            val onFwd = remember(onPick, conv) { { onPick(conv.id) } }
            ListItem(
                headlineContent = { Text(conv.title) },
                modifier = Modifier.clickable(onClick = onFwd),
            )
        }
    }
}
