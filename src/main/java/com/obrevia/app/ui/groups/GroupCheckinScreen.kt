/*
 * Shows a check-in button above a ranking list of group members. Four view-model flows drive it:
 * the ranking rows, a busy flag, an already-checked flag and a one-shot toast text. The toast text
 * is shown in a snackbar and then cleared back through the view model.
 */
package com.obrevia.app.ui.groups

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrevia.app.ui.common.AvatarView
import com.obrevia.app.ui.contacts.BackIconButton

// 群签到与排行榜
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroupCheckinScreen(
    onBack: () -> Unit,
    vm: GroupCheckinVM = hiltViewModel(),
) {
    val ranking by vm.ranking.collectAsState()
    val busy by vm.busy.collectAsState()
    val toast by vm.toast.collectAsState()
    val alreadyChecked by vm.alreadyChecked.collectAsState()
    val snackbar = remember { SnackbarHostState() }

    // Keyed on the toast text, so a new text cancels the snackbar still on screen and shows the
    // new one. clearToast runs only after showSnackbar returns, which happens when the snackbar is
    // dismissed or times out.
    LaunchedEffect(toast) {
        toast?.let { snackbar.showSnackbar(it); vm.clearToast() }
    }

    Scaffold(
        topBar = { TopAppBar(title = { Text("打卡排行榜") }, navigationIcon = { BackIconButton(onBack) }) },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            item {
                Button(
                    onClick = { vm.checkin() },
                    enabled = !busy && !alreadyChecked,
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                ) { Text(if (alreadyChecked) "今日已签到" else "签到") }
            }
            // Rows are untyped maps, and the list position gives the rank, so index 0 shows as
            // "1.". Given {"userId": 42, "count": 7.0} with no userName, the row reads "1. 用户42"
            // and "7天". Casting through Number accepts Int, Long or Double values, and a missing
            // id or count shows as 0.
            itemsIndexed(ranking) { index, r ->
                val name = r["userName"] as? String ?: "用户${(r["userId"] as? Number)?.toInt() ?: 0}"
                val days = (r["count"] as? Number)?.toInt() ?: 0
                ListItem(
                    leadingContent = { AvatarView(r["userAvatar"] as? String) },
                    headlineContent = { Text("${index + 1}. $name") },
                    trailingContent = { Text("${days}天") },
                )
            }
        }
    }
}
