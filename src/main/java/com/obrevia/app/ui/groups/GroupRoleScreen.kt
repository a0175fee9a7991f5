/*
 * Lets the group owner grant or take away admin rights. The member flow is held as a State and
 * handed to an item builder together with the view model. The helpers here supply a labelled name,
 * an avatar, and click actions that call toggleAdmin with the member's userId and the wanted admin
 * flag.
 */
package com.obrevia.app.ui.groups

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrevia.app.data.model.GroupMember
import com.obrevia.app.ui.common.AvatarView
import com.obrevia.app.ui.contacts.BackIconButton

// 角色管理（群主）：设置/撤销管理员
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroupRoleScreen(
    onBack: () -> Unit,
    vm: GroupRoleVM = hiltViewModel(),
) {
    // Kept as a State so the State object can be passed to the item builder.
    val members = vm.members.collectAsState()
    val error by vm.error.collectAsState()

    Scaffold(
        topBar = { TopAppBar(title = { Text("角色管理") }, navigationIcon = { BackIconButton(onBack) }) }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp)) }
            LazyColumn(Modifier.fillMaxSize()) { groupMemberItems(members, vm) }
        }
    }
}

@Composable
internal fun memberHeadline(displayName: String, isOwner: Boolean, isAdmin: Boolean) {
    // Owner is checked first, so a member flagged as both owner and admin shows only the owner
    // label.
    Text(
        when {
            isOwner -> "$displayName（群主）"
            isAdmin -> "$displayName（管理员）"
            else -> displayName
        }
    )
}

@Composable
internal fun memberLeading(m: GroupMember) { AvatarView(m.user?.avatar) }

/**
 * Returns a lambda rather than calling at once, so it can be passed as an onClick. The call runs
 * only when the click happens, with true to promote; the demote helper below passes false.
 */
internal fun promoteMemberAction(vm: GroupRoleVM, m: GroupMember): () -> Unit = { vm.toggleAdmin(m.userId, true) }

internal fun demoteMemberAction(vm: GroupRoleVM, m: GroupMember): () -> Unit = { vm.toggleAdmin(m.userId, false) }
