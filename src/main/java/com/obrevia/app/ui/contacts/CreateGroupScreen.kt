/*
 * Collects the create-group view model's flows and keeps the typed group name locally. The contact
 * list body is built once per view model and is handed the State holders, so it can read the
 * current contacts and selection. The top-bar action sends the name and the conversation-id
 * callback to vm.create.
 */
package com.obrevia.app.ui.contacts

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

// 发起群聊：填写群名，勾选联系人，创建后进入新群聊
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateGroupScreen(
    onNavigateBack: () -> Unit,
    onGroupCreated: (conversationId: Int) -> Unit,
    vm: CreateGroupVM = hiltViewModel(),
) {
    val contacts = vm.contacts.collectAsState()
    val selected = vm.selected.collectAsState()
    val busy by vm.busy.collectAsState()
    val error by vm.error.collectAsState()
    // Held with remember only, so the typed name is lost on a configuration change.
    var name by remember { mutableStateOf("") }
    // Keyed on vm. Because State objects are passed instead of their values, the remembered body
    // does not have to be rebuilt when contacts or selection change.
    val body = remember(vm) { CreateGroupContactList(contacts, selected, vm) }

    // The create action is enabled only while no request is running, the name is not blank and at
    // least one contact is selected. Its label shows the selected count, so three picks show 3.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("发起群聊") },
                navigationIcon = { BackIconButton(onNavigateBack) },
                actions = {
                    TextButton(
                        onClick = { vm.create(name, onGroupCreated) },
                        enabled = !busy && name.isNotBlank() && selected.value.isNotEmpty(),
                    ) { Text("创建(${selected.value.size})") }
                },
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                placeholder = { Text("群聊名称") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(16.dp),
            )
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 16.dp)) }
            LazyColumn(Modifier.fillMaxSize(), content = body)
        }
    }
}
