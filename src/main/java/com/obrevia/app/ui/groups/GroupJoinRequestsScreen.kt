/*
 * Lists pending join requests for a group, with approve and reject actions. The screen shows the
 * view model's error and an empty-state text, then hands the list itself to a content lambda built
 * from the items State and the view model. The small composables at the bottom are the pieces of
 * one request row; the action row sends each decision back to the view model by request id.
 */
package com.obrevia.app.ui.groups

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrevia.app.ui.common.AvatarView
import com.obrevia.app.ui.contacts.BackIconButton

// 入群审批
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroupJoinRequestsScreen(
    onBack: () -> Unit,
    vm: GroupJoinRequestsVM = hiltViewModel(),
) {
    // Kept as a State, not delegated with by, so the State object itself can be passed to the list
    // content.
    val items = vm.items.collectAsState()
    val busy by vm.busy.collectAsState()
    val error by vm.error.collectAsState()
    // remember(vm) builds the content once per view model. It gets the State, not a copy of the
    // current list, so it is not pinned to the list as it was at build time.
    val body = remember(vm) { GroupJoinRequestsLazyListContent(items, vm) }

    Scaffold(
        topBar = { TopAppBar(title = { Text("入群审批") }, navigationIcon = { BackIconButton(onBack) }) }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp)) }
            // The empty text is held back while busy, so it does not flash during a load. The list
            // below is laid out in either case.
            if (items.value.isEmpty() && !busy) Text("暂无入群申请", modifier = Modifier.padding(16.dp))
            LazyColumn(Modifier.fillMaxSize(), content = body)
        }
    }
}

@Composable
internal fun JoinRequestHeadline(name: String) { Text(name) }

@Composable
internal fun JoinRequestMessage(msg: String) { Text(msg, style = MaterialTheme.typography.bodySmall) }

@Composable
internal fun JoinRequestAvatar(avatar: String?) { AvatarView(avatar) }

@Composable
internal fun JoinRequestActions(vm: GroupJoinRequestsVM, id: Int) {
    Row {
        // false rejects and true approves the request with this id. Neither button is disabled
        // here.
        TextButton(onClick = { vm.review(id, false) }) { Text("拒绝") }
        Button(onClick = { vm.review(id, true) }) { Text("同意") }
    }
}
