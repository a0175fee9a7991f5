/*
 * Displays a group's invite code with copy and regenerate actions. The code, busy flag and error
 * text come from the view model. Copying writes straight to the system clipboard; regenerating is
 * a view-model call, and its result appears only once the code flow changes.
 */
package com.obrevia.app.ui.groups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrevia.app.ui.contacts.BackIconButton

// 群邀请链接：显示邀请码，可复制、重新生成（旧码作废）
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroupInviteLinkScreen(
    onBack: () -> Unit,
    vm: GroupInviteLinkVM = hiltViewModel(),
) {
    val code by vm.code.collectAsState()
    val busy by vm.busy.collectAsState()
    val error by vm.error.collectAsState()
    val clipboard = LocalClipboardManager.current

    Scaffold(
        topBar = { TopAppBar(title = { Text("邀请链接") }, navigationIcon = { BackIconButton(onBack) }) }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text("邀请码", style = MaterialTheme.typography.titleMedium)
            // The elvis applies to the whole if. A present code is shown as is; with no code, the
            // text reads loading while busy and no code when idle.
            Text(code ?: if (busy) "加载中…" else "暂无邀请码", style = MaterialTheme.typography.headlineSmall)
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // Disabled without a code. The click also reads code again at click time, so a null
            // code copies nothing.
            Button(onClick = { code?.let { clipboard.setText(AnnotatedString(it)) } }, enabled = code != null) {
                Text("复制邀请码")
            }
            // Disabled while busy, so a regenerate cannot be pressed while a request is running.
            OutlinedButton(onClick = { vm.regenerate() }, enabled = !busy) { Text("重新生成") }
        }
    }
}
