/*
 * Shows the caller's call history as a scrolling list under a top bar with a back button that runs
 * the given callback. The list is read from the view model's history flow, so each new emission
 * recomposes the rows. Each row shows the call number, its status and an icon picked by call type.
 */
package com.obrevia.app.ui.calls

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel

/**
 * The opt-in is required because TopAppBar is marked experimental in Material 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CallHistoryScreen(onNavigateBack: () -> Unit, vm: CallHistoryVM = hiltViewModel()) {
    // Collecting as state subscribes only while this screen is composed and reads the flow's
    // current list straight away.
    val history by vm.history.collectAsState()
    // The Scaffold's inner padding keeps the list clear of the bar. Rows are keyed by id, so ids
    // must be unique. Only a type of exactly "video" gets the camera icon, and a null status shows
    // as blank text.
    Scaffold(topBar = { TopAppBar(title = { Text("Call History") }, navigationIcon = { IconButton(onClick = onNavigateBack) { Icon(Icons.Default.ArrowBack, null) } }) }) { pad ->
        LazyColumn(Modifier.fillMaxSize().padding(pad)) { items(history, key = { it.id }) { c -> ListItem(headlineContent = { Text("Call #${c.id}") }, supportingContent = { Text(c.status ?: "") }, leadingContent = { Icon(if (c.type == "video") Icons.Default.Videocam else Icons.Default.Call, null) }) } }
    }
}
