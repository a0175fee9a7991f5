/*
 * Shows the moments list from MomentsVM as cards with like and unlike actions and an inline
 * comment editor. The screen collects vm.moments as Compose state, so each new list the view model
 * publishes recomposes the cards. Taps call vm.like, vm.unlike or vm.comment, and the counts and
 * icons change only when the view model's list does. Local state lets at most one card have its
 * comment field open at a time.
 */
package com.obrevia.app.ui.moments

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Comment
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

/**
 * Callers may pass a view model. Otherwise hiltViewModel() supplies one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MomentsScreen(
    onNavigateBack: () -> Unit,
    onNavigateToCreate: () -> Unit,
    vm: MomentsVM = hiltViewModel()
) {
    // collectAsState() is called without an initial value, which requires vm.moments to be a
    // StateFlow. Its current value is shown on the first frame.
    val moments by vm.moments.collectAsState()
    // The moment whose comment field is open, and the text typed into it.
    var commentingId by remember { mutableStateOf<Int?>(null) }
    // There is one draft for the whole screen, not one per card, because only one editor can be
    // open.
    var commentText by remember { mutableStateOf("") }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("动态") },
                navigationIcon = { IconButton(onNavigateBack) { Icon(Icons.Default.ArrowBack, "返回") } },
                actions = { IconButton(onNavigateToCreate) { Icon(Icons.Default.AddCircle, "发布") } }
            )
        }
    ) { pad ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(pad)
        ) {
            // Keying by id ties each item's state to the moment itself, not to its position.
            // Duplicate ids in the list make LazyColumn throw.
            items(moments, key = { it.id }) { m ->
                Card(Modifier.fillMaxWidth().padding(8.dp)) {
                    Column(Modifier.padding(12.dp)) {
                        Text(m.authorName)
                        Text(m.content)
                        Row {
                            // The action follows m.isLiked as last published: if false, like(id)
                            // is called. Nothing flips the icon locally, so it updates only when
                            // the view model emits a changed moment.
                            TextButton(onClick = {
                                if (m.isLiked) vm.unlike(m.id) else vm.like(m.id)
                            }) {
                                Icon(
                                    if (m.isLiked) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                                    null
                                )
                                Spacer(Modifier.width(4.dp))
                                Text("${m.likeCount}")
                            }
                            // Opening an editor clears the draft. Tapping another card's comment
                            // button moves the editor there and discards any unsent text.
                            TextButton(onClick = { commentingId = m.id; commentText = "" }) {
                                Icon(Icons.Default.Comment, null)
                                Spacer(Modifier.width(4.dp))
                                Text("${m.commentCount}")
                            }
                        }
                        if (commentingId == m.id) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                OutlinedTextField(
                                    value = commentText, onValueChange = { commentText = it },
                                    modifier = Modifier.weight(1f),
                                    placeholder = { Text("写评论…") },
                                )
                                // The text is sent as typed, even if empty, and the editor closes
                                // at once whatever the outcome. The draft stays in memory until
                                // the next open clears it.
                                TextButton(onClick = { vm.comment(m.id, commentText); commentingId = null }) {
                                    Text("发送")
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
