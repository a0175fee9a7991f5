/*
 * Shows one contact's profile, with buttons for chat, voice call, video call and transfer, and a
 * delete action behind an overflow menu. The profile and the pending snackbar message are
 * collected from ContactDetailViewModel flows. The screen asks the view model to load the profile
 * whenever userId changes, and clears each message after it is shown. Chat, calls and delete go
 * through the view model, which receives the matching navigation callback. Transfer navigates
 * directly. Deletion needs confirmation in a dialog driven by local remembered state.
 */
package com.obrevia.app.ui.contacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Call
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrevia.app.ui.common.AvatarView

/**
 * The onNavigateToCall parameter defaults to a no-op lambda, so a caller that omits it still gets
 * working call buttons that hand startCall a callback which does nothing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContactDetailScreen(
    userId: Int,
    onNavigateBack: () -> Unit,
    onNavigateToChat: (Int) -> Unit,
    onNavigateToTransfer: () -> Unit,
    onNavigateToCall: (convId: Int, callId: Int, callType: String) -> Unit = { _, _, _ -> },
    vm: ContactDetailViewModel = hiltViewModel(),
) {
    // Each emission from vm.user recomposes the screen, so every null check below is evaluated
    // again against the latest profile.
    val user by vm.user.collectAsState()
    val toast by vm.toast.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Both flags use remember, not rememberSaveable, so an open menu or dialog is lost on a
    // configuration change.
    var showDeleteDialog by remember { mutableStateOf(false) }
    var showMenu by remember { mutableStateOf(false) }

    // Keyed on userId, so load runs on first composition and again only when a different userId is
    // passed in.
    LaunchedEffect(userId) { vm.load(userId) }
    // showSnackbar suspends until the snackbar is dismissed, and only then is clearToast called.
    // If toast changes before that, this effect is cancelled and restarted with the new text, and
    // the cancelled run never reaches clearToast.
    LaunchedEffect(toast) {
        toast?.let { snackbarHostState.showSnackbar(it); vm.clearToast() }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "返回")
                    }
                },
                actions = {
                    IconButton(onClick = { showMenu = true }) {
                        Icon(Icons.Outlined.MoreVert, contentDescription = "更多")
                    }
                    DropdownMenu(showMenu, { showMenu = false }) {
                        DropdownMenuItem(
                            text = { Text("删除联系人") },
                            onClick = { showMenu = false; showDeleteDialog = true },
                        )
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { pad ->
        Column(
            Modifier.fillMaxSize().padding(pad).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AvatarView(user?.avatar, 80)
            Spacer(Modifier.height(12.dp))
            // Until a profile is available, the name falls back to the literal "User" and the ID
            // row below is omitted.
            Text(user?.displayName ?: "User", style = MaterialTheme.typography.headlineMedium)
            if (user != null) {
                Spacer(Modifier.height(4.dp))
                Text(
                    "ID: ${user!!.displayId}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The bio line appears only when the profile has a non-null bio. Unlike the ID row, it
            // has no spacer before it.
            user?.bio?.let { Text(it, color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodyMedium) }

            Spacer(Modifier.height(24.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    IconButton(onClick = { vm.startChat(userId, onNavigateToChat) }) {
                        Icon(Icons.Outlined.Forum, contentDescription = "聊天")
                    }
                    Text("聊天")
                }
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // The boolean passed to startCall selects the call kind: false here for voice,
                    // true in the next button for video.
                    IconButton(onClick = { vm.startCall(userId, false, onNavigateToCall) }) {
                        Icon(Icons.Outlined.Call, contentDescription = "语音")
                    }
                    Text("语音")
                }
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    IconButton(onClick = { vm.startCall(userId, true, onNavigateToCall) }) {
                        Icon(Icons.Outlined.Videocam, contentDescription = "视频")
                    }
                    Text("视频")
                }
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // Transfer passes no userId, so the destination gets no contact from this
                    // screen.
                    IconButton(onClick = onNavigateToTransfer) {
                        Icon(Icons.Outlined.SwapHoriz, contentDescription = "转账")
                    }
                    Text("转账")
                }
            }
        }
    }

    if (showDeleteDialog) {
        // The dialog is composed outside the Scaffold so it overlays the whole screen. Confirming
        // closes it first, then passes onNavigateBack to deleteContact, leaving any return
        // navigation to the view model.
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            title = { Text("删除联系人") },
            text = { Text("确定要删除该联系人吗？") },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteDialog = false
                    vm.deleteContact(userId, onNavigateBack)
                }) { Text("删除") }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) { Text("取消") }
            },
        )
    }
}
