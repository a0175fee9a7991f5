/*
 * Shows the friend requests held by the view model as a scrolling list, with accept and reject
 * buttons on each row. The list is read as Compose state, so every new list the view model
 * publishes redraws the screen. The buttons pass only the request id back to the view model. Going
 * back is left to the caller through onBack.
 */
package com.obrevia.app.ui.contacts

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.obrevia.app.ui.theme.NamuSize

// 好友请求
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FriendRequestsScreen(
    onBack: () -> Unit,
    viewModel: FriendRequestsViewModel = hiltViewModel()
) {
    // collectAsState with no initial value needs a StateFlow, so the first frame already shows its
    // current list rather than an empty one.
    val requests by viewModel.requests.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("好友请求") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Default.ArrowBack, null) }
                }
            )
        }
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            // No key is given, so rows are matched by position; removing one request shifts the
            // rows after it.
            items(requests) { req ->
                ListItem(
                    headlineContent = { Text(req.fromUser?.displayName ?: "用户${req.fromUserId}") },
                    supportingContent = { req.message?.let { Text(it) } },
                    leadingContent = {
                        AsyncImage(model = req.fromUser?.avatar, contentDescription = null,
                            modifier = Modifier.size(NamuSize.ChatListAvatar).clip(CircleShape),
                            contentScale = ContentScale.Crop)
                    },
                    trailingContent = {
                        Row {
                            // The screen does not remove the row itself. It changes only when
                            // requests emits a new list.
                            TextButton(onClick = { viewModel.reject(req.id) }) { Text("拒绝") }
                            // Accept mirrors reject: it sends just req.id and leaves any list
                            // update to the view model.
                            Button(onClick = { viewModel.accept(req.id) }) { Text("接受") }
                        }
                    }
                )
                // The divider follows every row, including the last.
                HorizontalDivider()
            }
        }
    }
}
