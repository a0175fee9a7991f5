package com.obrevia.app.ui.settings

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrevia.app.R

/** 提醒管理：列出待发送的定时消息，可逐条取消。 */
@Composable
fun RemindersScreen(onBack: () -> Unit, vm: RemindersViewModel = hiltViewModel()) {
    val items by vm.items.collectAsState()
    val error by vm.error.collectAsState()
    SettingsSubPage(stringResource(R.string.reminders_title), onBack) {
        error?.let { Text(it, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error) }
        if (items.isEmpty()) Text("暂无提醒", Modifier.padding(16.dp))
        LazyColumn(Modifier.fillMaxSize()) {
            items(items, key = { it.id }) { r ->
                val content = r.content ?: ""
                ListItem(
                    headlineContent = { Text(if (r.type == "text") content else "[${r.type}] $content") },
                    supportingContent = { Text("发送时间：${r.scheduledAt ?: ""}") },
                    trailingContent = { TextButton(onClick = { vm.cancel(r.id) }) { Text("取消") } },
                )
                HorizontalDividerSafe()
            }
        }
    }
}
