/*
 * Shows a dialog listing conversations for forwarding a message. Tapping a row passes that
 * conversation's id to onSelect, and Cancel or an outside dismiss calls onDismiss. Selecting a row
 * does not close the dialog by itself, so the caller must hide it.
 */
package com.obrevia.app.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obrevia.app.data.model.Conversation

@Composable
fun ForwardPicker(
    conversations: List<Conversation>,
    onSelect: (Int) -> Unit,
    onDismiss: () -> Unit
) = AlertDialog(
    onDismissRequest = onDismiss,
    confirmButton = {},
    dismissButton = { TextButton(onDismiss) { Text("Cancel") } },
    title = { Text("Forward message to…") },
    text = {
        LazyColumn(modifier = Modifier.heightIn(max = 300.dp)) {
            // Rows are keyed by id, so ids must be unique because LazyColumn rejects duplicate
            // keys. A null name shows as "Chat", and an empty list leaves only Cancel.
            items(conversations, key = { it.id }) { conv ->
                ListItem(
                    headlineContent = { Text(conv.name ?: "Chat") },
                    modifier = Modifier.clickable { onSelect(conv.id) }
                )
            }
        }
    }
)
