/*
 * Lets group members create events and answer them. The form at the top keeps title, start time
 * and location as local text and passes all three to create. Each event row below sends a going or
 * not_going answer through rsvp with that event's id. Results come back as a toast text, which is
 * shown in a snackbar and then cleared through the view model.
 */
package com.obrevia.app.ui.groups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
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
import com.obrevia.app.ui.contacts.BackIconButton

// 群活动：列表、创建、报名
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroupEventsScreen(
    onBack: () -> Unit,
    vm: GroupEventsVM = hiltViewModel(),
) {
    val events by vm.events.collectAsState()
    val busy by vm.busy.collectAsState()
    val toast by vm.toast.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    var title by remember { mutableStateOf("") }
    var startAt by remember { mutableStateOf("") }
    var location by remember { mutableStateOf("") }

    // Keyed on the toast text, so a new text cancels the snackbar on screen. clearToast runs only
    // once showSnackbar has returned.
    LaunchedEffect(toast) {
        toast?.let { snackbar.showSnackbar(it); vm.clearToast() }
    }

    Scaffold(
        topBar = { TopAppBar(title = { Text("群事件") }, navigationIcon = { BackIconButton(onBack) }) },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            item {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(title, { title = it }, Modifier.fillMaxWidth(), placeholder = { Text("活动标题") }, singleLine = true)
                    // The start time is passed on as typed. The placeholder shows the expected
                    // pattern, but nothing on this screen checks it.
                    OutlinedTextField(startAt, { startAt = it }, Modifier.fillMaxWidth(), placeholder = { Text("开始时间 YYYY-MM-DD HH:mm") }, singleLine = true)
                    OutlinedTextField(location, { location = it }, Modifier.fillMaxWidth(), placeholder = { Text("地点（可选）") }, singleLine = true)
                    // Only this button is disabled while busy. The three strings go to create
                    // unchanged, blank ones included, and the fields keep their text afterwards.
                    Button(onClick = { vm.create(title, startAt, location) }, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
                        Text("创建活动")
                    }
                }
                HorizontalDivider()
            }
            // Event ids serve as keys, so each id must be unique in the list, because LazyColumn
            // rejects duplicate keys. The keys also let a row keep its state when the list is
            // reordered.
            items(events, key = { it.id }) { e ->
                ListItem(
                    headlineContent = { Text(e.title) },
                    supportingContent = {
                        Text(listOfNotNull(e.startAt, e.location, "${e.goingCount}人参加", e.myStatus?.let { "我的报名：$it" }).joinToString(" · "))
                    },
                    trailingContent = {
                        Row {
                            // The status strings are sent as literals, and myStatus is displayed
                            // raw. The line above therefore shows whatever value the view model
                            // stores, for example "not_going".
                            TextButton(onClick = { vm.rsvp(e.id, "going") }) { Text("参加") }
                            TextButton(onClick = { vm.rsvp(e.id, "not_going") }) { Text("不参加") }
                        }
                    },
                )
                HorizontalDivider()
            }
        }
    }
}
