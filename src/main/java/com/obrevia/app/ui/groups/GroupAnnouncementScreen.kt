/*
 * Shows a group's current announcement and lets the user send a new one. When the screen enters
 * composition, and again whenever conversationId changes, it asks the view model to load. It then
 * shows whatever the announcement flow holds. Publishing sends the local draft with that same
 * conversationId, so loading and publishing always point at one conversation.
 */
package com.obrevia.app.ui.groups

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrevia.app.ui.contacts.BackIconButton

// 群公告：查看当前公告，发布新公告
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroupAnnouncementScreen(
    conversationId: Int,
    onBack: () -> Unit,
    vm: GroupAnnouncementViewModel = hiltViewModel(),
) {
    val announcement by vm.announcement.collectAsState()
    // The draft lives only in this composition. It reaches the view model only when the publish
    // button is pressed.
    var draft by remember { mutableStateOf("") }

    // Keyed on conversationId. A recomposition with the same id does not reload; a different id
    // cancels the running effect and loads again.
    LaunchedEffect(conversationId) { vm.load(conversationId) }

    Scaffold(
        topBar = { TopAppBar(title = { Text("群公告") }, navigationIcon = { BackIconButton(onBack) }) }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            Card(Modifier.fillMaxWidth()) {
                // A null announcement, a null content and a blank content such as "  " all fall
                // back to the placeholder text.
                Text(
                    announcement?.content?.takeIf { it.isNotBlank() } ?: "暂无群公告",
                    modifier = Modifier.padding(16.dp),
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
            Spacer(Modifier.height(16.dp))
            OutlinedTextField(
                value = draft,
                onValueChange = { draft = it },
                placeholder = { Text("输入新的群公告") },
                modifier = Modifier.fillMaxWidth(),
                minLines = 3,
            )
            Spacer(Modifier.height(8.dp))
            // Publishes the field exactly as typed. Nothing here trims it or checks for blank
            // text.
            Button(onClick = { vm.publish(conversationId, draft) }, modifier = Modifier.fillMaxWidth()) {
                Text("发布")
            }
        }
    }
}
