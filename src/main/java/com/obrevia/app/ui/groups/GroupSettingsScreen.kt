/*
 * Renders the settings page of a group conversation as one scrolling list: a header with the group
 * name and member count, fixed entries for announcement, members, check-in ranking, events and
 * invite link, two entries gated by the user's role, then a leave button. The group, member list
 * and role come from state the view model exposes, observed here so the list recomposes when any
 * of them changes. Loading is started from a launched effect keyed on the conversation id. Each
 * entry only forwards its tap to a callback from the caller, so navigation stays outside this
 * screen; leaving instead goes through the view model, which is handed onBack.
 */
package com.obrevia.app.ui.groups

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.HowToReg
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.ManageAccounts
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

/**
 * Only onBack and onAnnouncementClick must be supplied; every other click handler defaults to a
 * no-op, so those entries still show and take taps but do nothing unless the caller wires them.
 * The view model defaults to a Hilt-provided instance, so callers normally omit it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroupSettingsScreen(
    conversationId: Int,
    onBack: () -> Unit,
    onAnnouncementClick: () -> Unit,
    onInviteLinkClick: () -> Unit = {},
    onCheckinClick: () -> Unit = {},
    onEventsClick: () -> Unit = {},
    onJoinRequestsClick: () -> Unit = {},
    onRoleManagementClick: () -> Unit = {},
    onMembersClick: () -> Unit = {},
    viewModel: GroupSettingsViewModel = hiltViewModel(),
) {
    val group by viewModel.group.collectAsState()
    val members by viewModel.members.collectAsState()
    val myRole by viewModel.myRole.collectAsState()
    // Roles are matched as exact strings, so any other value, including a different casing, counts
    // as neither and hides the join-request entry below.
    val isAdminOrOwner = myRole == "admin" || myRole == "owner"

    // Keyed on conversationId, the load runs on first composition and again only when the id
    // changes, not on every recomposition.
    LaunchedEffect(conversationId) { viewModel.load(conversationId) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("群聊信息") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "返回")
                    }
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
        ) {
            // Group name header
            item {
                // While the group is still null the header shows an empty name rather than
                // skipping the row, so the layout below does not shift when the data arrives.
                Text(group?.name ?: "", style = MaterialTheme.typography.headlineSmall)
                Spacer(Modifier.height(4.dp))
                // The count is the size of the loaded member list, e.g. 12 members shows "12人"; an
                // empty list shows 0, and the same size feeds the members entry title below.
                Text("${members.size}人", style = MaterialTheme.typography.bodySmall)
                Spacer(Modifier.height(16.dp))
            }

            // Announcement
            item {
                ListItem(
                    headlineContent = { Text("群公告") },
                    leadingContent = {
                        Icon(Icons.Filled.Notifications, contentDescription = "公告")
                    },
                    modifier = Modifier.clickable(onClick = onAnnouncementClick)
                )
                Divider()
            }

            // Members
            item {
                ListItem(
                    headlineContent = { Text("群成员 (${members.size})") },
                    leadingContent = {
                        Icon(Icons.Filled.People, contentDescription = "成员")
                    },
                    modifier = Modifier.clickable(onClick = onMembersClick)
                )
                Divider()
            }

            // Checkin
            item {
                ListItem(
                    headlineContent = { Text("打卡排行榜") },
                    leadingContent = {
                        Icon(Icons.Filled.CheckCircle, contentDescription = "打卡")
                    },
                    modifier = Modifier.clickable(onClick = onCheckinClick)
                )
                Divider()
            }

            // Events
            item {
                ListItem(
                    headlineContent = { Text("群事件") },
                    leadingContent = {
                        Icon(Icons.Filled.Event, contentDescription = "事件")
                    },
                    modifier = Modifier.clickable(onClick = onEventsClick)
                )
                Divider()
            }

            // Invite Link
            item {
                ListItem(
                    headlineContent = { Text("邀请链接") },
                    leadingContent = {
                        Icon(Icons.Filled.Link, contentDescription = "邀请链接")
                    },
                    modifier = Modifier.clickable(onClick = onInviteLinkClick),
                )
                Divider()
            }

            // Join Requests (admin+ only)
            if (isAdminOrOwner) {
                item {
                    ListItem(
                        headlineContent = { Text("入群审批") },
                        leadingContent = {
                            Icon(Icons.Filled.HowToReg, contentDescription = "入群审批")
                        },
                        modifier = Modifier.clickable(onClick = onJoinRequestsClick),
                    )
                    Divider()
                }
            }

            // Role Management (owner only)
            if (myRole == "owner") {
                item {
                    ListItem(
                        headlineContent = { Text("角色管理") },
                        leadingContent = {
                            Icon(Icons.Filled.ManageAccounts, contentDescription = "角色管理")
                        },
                        modifier = Modifier.clickable(onClick = onRoleManagementClick),
                    )
                    Divider()
                }
            }

            // Leave group
            item {
                Spacer(Modifier.height(24.dp))
                OutlinedButton(
                    onClick = { viewModel.leave(conversationId, onBack) },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("退出群聊")
                }
            }
        }
    }
}
