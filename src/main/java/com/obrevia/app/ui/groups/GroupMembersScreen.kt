/*
 * Lists a group's members with a count in the title. Loading is triggered per conversationId, and
 * the member flow is kept as a State that both the title and the remembered list content read. The
 * three small composables render one member's name, role label and avatar.
 */
package com.obrevia.app.ui.groups

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrevia.app.data.model.GroupMember
import com.obrevia.app.ui.common.AvatarView
import com.obrevia.app.ui.contacts.BackIconButton

// 群成员列表
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroupMembersScreen(
    conversationId: Int,
    onBack: () -> Unit,
    vm: GroupMembersViewModel = hiltViewModel(),
) {
    val members = vm.members.collectAsState()
    // Built once per view model from the State, so later list changes are read through it rather
    // than from a copy.
    val body = remember(vm) { GroupMembersLazyListContent(members) }

    // Reloads only when conversationId changes, not on every recomposition.
    LaunchedEffect(conversationId) { vm.load(conversationId) }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("群成员 (${members.value.size})") }, navigationIcon = { BackIconButton(onBack) })
        }
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding), content = body)
    }
}

@Composable
internal fun GroupMemberHeadline(m: GroupMember) { Text(m.nickname ?: m.user?.displayName ?: "用户${m.userId}") }

@Composable
internal fun GroupMemberSupporting(m: GroupMember) {
    // Any role other than owner or admin, including null, is labelled as an ordinary member.
    Text(
        when (m.role) {
            "owner" -> "群主"
            "admin" -> "管理员"
            else -> "成员"
        },
        style = MaterialTheme.typography.bodySmall,
    )
}

@Composable
internal fun GroupMemberLeading(m: GroupMember) { AvatarView(m.user?.avatar) }
