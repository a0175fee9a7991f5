/*
 * Shows the conversation list and the top-bar entry points to other screens. The list comes
 * already sorted from ConversationListViewModel's conversations flow; this screen only renders it
 * and calls refresh once each time it enters composition. Tapping a row passes the conversation id
 * to onOpenChat. Every other navigation is a parameterless callback, and the call-history one
 * defaults to doing nothing.
 */
package com.obrevia.app.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Badge
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrevia.app.ui.common.AvatarView
import com.obrevia.app.util.toDisplayTime

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConversationListScreen(
    onOpenChat: (Int) -> Unit,
    onOpenContacts: () -> Unit,
    onOpenMoments: () -> Unit,
    onOpenProfile: () -> Unit,
    onOpenSearch: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenCallHistory: () -> Unit = {},
    vm: ConversationListViewModel = hiltViewModel()
) {
    // Collected as state, so every new sorted list that refresh publishes recomposes the screen.
    val conversations by vm.conversations.collectAsState()
    // 每次回到列表都重新拉取（未读数、最新消息）
    LaunchedEffect(Unit) { vm.refresh() }

    // The action icons appear in a fixed order: search, contacts, moments, call history, settings,
    // profile. Each one only invokes its callback.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("消息") },
                actions = {
                    IconButton(onOpenSearch) { Icon(Icons.Default.Search, contentDescription = "搜索") }
                    IconButton(onOpenContacts) { Icon(Icons.Default.People, contentDescription = "通讯录") }
                    IconButton(onOpenMoments) { Icon(Icons.Default.PhotoLibrary, contentDescription = "朋友圈") }
                    IconButton(onOpenCallHistory) { Icon(Icons.Default.Call, contentDescription = "通话记录") }
                    IconButton(onOpenSettings) { Icon(Icons.Default.Settings, contentDescription = "设置") }
                    IconButton(onOpenProfile) { Icon(Icons.Default.Person, contentDescription = "我") }
                }
            )
        }
    ) { padding ->
        if (conversations.isEmpty()) {
            // The flow starts as an empty list, so this text also shows until the first refresh
            // succeeds, and it stays if every refresh fails.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) { Text("暂无会话") }
        } else {
            // Both the list and the empty box take the scaffold padding, so neither slides under
            // the top bar.
            LazyColumn(Modifier.fillMaxSize().padding(padding)) {
                // Keying items by conversation id lets rows keep their identity when a refresh
                // re-sorts them, for example when a conversation moves up after a new message.
                items(conversations, key = { it.id }) { conv ->
                    ListItem(
                        leadingContent = { AvatarView(conv.avatar) },
                        headlineContent = { Text(conv.title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                        supportingContent = { Text(conv.lastMessage ?: "", maxLines = 1, overflow = TextOverflow.Ellipsis) },
                        trailingContent = {
                            Column(horizontalAlignment = Alignment.End) {
                                Text(conv.lastMessageAt.toDisplayTime(), style = MaterialTheme.typography.labelSmall)
                                // The badge is drawn only for a positive unread count; zero shows
                                // nothing.
                                if (conv.unreadCount > 0) Badge { Text("${conv.unreadCount}") }
                            }
                        },
                        modifier = Modifier.clickable { onOpenChat(conv.id) }
                    )
                    // A divider follows every row, including the last one.
                    HorizontalDivider()
                }
            }
        }
    }
}
