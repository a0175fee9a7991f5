/*
 * Searches users and chat messages by keyword and lists both result sets. The keyword is local
 * text. Searching runs from the keyboard's search action or the toolbar icon, and only for
 * non-blank input, trimmed. Results arrive through two view-model flows. Each non-empty set gets a
 * section title; tapping a user opens that contact by id, and tapping a message opens its
 * conversation.
 */
package com.obrevia.app.ui.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrevia.app.ui.common.AvatarView

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchScreen(
    onNavigateBack: () -> Unit,
    onNavigateToChat: (Int) -> Unit,
    onNavigateToContact: (Int) -> Unit,
    vm: SearchVM = hiltViewModel()
) {
    // The two lists are separate flows, so either section can update on its own.
    val users by vm.users.collectAsState()
    val messages by vm.messages.collectAsState()
    // The keyword is read when doSearch runs, so the search always uses the current text. "  bob "
    // searches "bob", and "   " does nothing.
    var keyword by remember { mutableStateOf("") }
    // 空白关键字不搜索
    val doSearch = { if (keyword.isNotBlank()) vm.search(keyword.trim()) }

    // Both the IME search action and the toolbar icon call the same doSearch lambda.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    OutlinedTextField(
                        value = keyword,
                        onValueChange = { keyword = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("搜索用户或聊天记录") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = { doSearch() })
                    )
                },
                navigationIcon = { IconButton(onNavigateBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") } },
                actions = { IconButton(doSearch) { Icon(Icons.Default.Search, contentDescription = "搜索") } }
            )
        }
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            // A section and its title are left out entirely when that list is empty. With both
            // lists empty, the column shows nothing.
            if (users.isNotEmpty()) {
                item { SectionTitle("用户") }
                // The "u" and "m" prefixes keep keys distinct across the two sections. A user and
                // a message that share id 5 get "u5" and "m5", and LazyColumn rejects duplicate
                // keys.
                items(users, key = { "u${it.id}" }) { user ->
                    ListItem(
                        leadingContent = { AvatarView(user.avatar) },
                        headlineContent = { Text(user.displayName) },
                        supportingContent = { Text("ID: ${user.displayId}") },
                        modifier = Modifier.clickable { onNavigateToContact(user.id) }
                    )
                }
            }
            if (messages.isNotEmpty()) {
                item { SectionTitle("聊天记录") }
                // Message text falls back from content to file name to the type in brackets, e.g.
                // "[image]" when both are null. The sender falls back to "用户" plus senderId.
                items(messages, key = { "m${it.id}" }) { msg ->
                    ListItem(
                        headlineContent = { Text(msg.content ?: msg.fileName ?: "[${msg.type}]", maxLines = 2) },
                        supportingContent = { Text(msg.senderName ?: "用户${msg.senderId}") },
                        modifier = Modifier.clickable { onNavigateToChat(msg.conversationId) }
                    )
                }
            }
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    // Section headers are styled with the primary color and padded to line up with the list rows.
    Text(
        text,
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
    )
}
