/*
 * Shows the contact list: contacts, the pending request count and a one-shot toast message are
 * collected from the view model as Compose state. Contacts are grouped by first letter into headed
 * sections below a fixed new-friends row, and taps go to the navigation callbacks. Deleting takes
 * two steps: the row's delete button only stores the contact in local state, and a confirmation
 * dialog then calls the view model. Toast messages are shown as snackbars and then cleared through
 * the view model.
 */
package com.obrevia.app.ui.contacts

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import com.obrevia.app.data.model.Contact

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContactListScreen(
    onBack: () -> Unit,
    onContactClick: (Int) -> Unit,
    onFriendRequestsClick: () -> Unit,
    onAddContactClick: () -> Unit,
    onCreateGroupClick: () -> Unit = {},
    viewModel: ContactListViewModel = hiltViewModel()
) {
    val contacts by viewModel.contacts.collectAsState()
    val pendingCount by viewModel.pendingCount.collectAsState()
    val toastMessage by viewModel.toast.collectAsState()
    // groupBy keeps keys in the order they first appear, so sections follow the incoming list
    // order rather than being sorted here; for example, contacts Bo, Al, Ben give section B with
    // Bo and Ben, then section A with Al.
    val groupedContacts = contacts.groupBy { it.firstLetter }
    // Null means no dialog is shown; remember keeps the value across recompositions, but not
    // across a configuration change.
    var pendingDelete by remember { mutableStateOf<Contact?>(null) }
    val snackbarHostState = remember { SnackbarHostState() }

    // Shown again after a sub-screen (e.g. accepting a request there): reload list and count.
    LaunchedEffect(Unit) { viewModel.load(); viewModel.refreshPendingCount() }

    // Keyed on the message, so a new non-null value restarts the effect, while null returns at
    // once. showSnackbar suspends until the snackbar is dismissed or times out, and only then does
    // clearToast run. If the message changes first, this run is cancelled and its clearToast is
    // skipped.
    LaunchedEffect(toastMessage) {
        val message = toastMessage ?: return@LaunchedEffect
        snackbarHostState.showSnackbar(message)
        viewModel.clearToast()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("通讯录") },
                navigationIcon = { BackIconButton(onBack) },
                actions = {
                    IconButton(onClick = onCreateGroupClick) {
                        Icon(Icons.Default.Group, contentDescription = "创建群聊")
                    }
                    IconButton(onClick = onAddContactClick) {
                        Icon(Icons.Default.PersonAdd, contentDescription = "添加联系人")
                    }
                }
            )
        },
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState)
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            // A single fixed item comes before all sections; the badge appears only for a positive
            // count, so 3 shows "3" and 0 shows nothing. A click calls onFriendRequestsOpened
            // before navigating.
            item {
                ListItem(
                    leadingContent = {
                        Icon(
                            Icons.Default.PersonAdd,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.primary
                        )
                    },
                    headlineContent = { Text("新的朋友") },
                    trailingContent = {
                        if (pendingCount > 0) {
                            Badge { Text("$pendingCount") }
                        }
                    },
                    modifier = Modifier.clickable { viewModel.onFriendRequestsOpened(); onFriendRequestsClick() }
                )
                HorizontalDivider()
            }

            // Each group adds one header item and then one item per contact; no keys are given, so
            // items are identified by position.
            groupedContacts.forEach { (letter, groupContacts) ->
                item {
                    Text(
                        text = letter,
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                    )
                }
                // The avatar falls back to the linked user's avatar. The phone line is shown only
                // when both user and phone are non-null, because a null slot leaves
                // supportingContent empty. A row tap passes the same fallback id that deletion
                // uses.
                items(groupContacts) { contact ->
                    ListItem(
                        leadingContent = {
                            EmojiAvatar(
                                displayName = contact.displayName,
                                avatarUrl = contact.avatar ?: contact.user?.avatar,
                                size = 40.dp
                            )
                        },
                        headlineContent = { Text(contact.displayName) },
                        supportingContent = contact.user?.phone?.let {
                            { Text(it, style = MaterialTheme.typography.bodySmall) }
                        },
                        trailingContent = {
                            IconButton(onClick = { pendingDelete = contact }) {
                                Icon(
                                    Icons.Default.Delete,
                                    contentDescription = "删除联系人",
                                    tint = MaterialTheme.colorScheme.error
                                )
                            }
                        },
                        modifier = Modifier.clickable { onContactClick(contact.user?.id ?: contact.contactId ?: contact.id) }
                    )
                }
            }
        }
    }

    // Deletion targets the linked user's id first, then contactId, and the row's own id only when
    // both are null, as row taps do.
    pendingDelete?.let { contact ->
        val operationId = contact.user?.id ?: contact.contactId ?: contact.id
        // Confirming calls deleteContact and clears pendingDelete in the same click, so the dialog
        // closes without waiting for a result. For example, with user null, contactId 7 and id 3,
        // operationId is 7. Dismissing or cancelling only clears the state.
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            title = { Text("删除联系人") },
            text = { Text("确定要删除「${contact.displayName}」吗？删除后聊天记录仍会保留。") },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.deleteContact(operationId)
                        pendingDelete = null
                    }
                ) { Text("删除") }
            },
            dismissButton = {
                TextButton(onClick = { pendingDelete = null }) { Text("取消") }
            }
        )
    }
}
