/*
 * Shows the transfer target's avatar and name, loaded through ContactDetailViewModel, above a
 * fixed notice; nothing on the screen sends anything.
 */
package com.obrevia.app.ui.contacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrevia.app.ui.common.AvatarView

// 转账：应用内没有支付功能，只说明暂不可用
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TransferScreen(
    peerUserId: Int,
    onNavigateBack: () -> Unit,
    vm: ContactDetailViewModel = hiltViewModel(),
) {
    val user by vm.user.collectAsState()
    // Keyed on peerUserId, so the user is loaded again if a different id is passed.
    LaunchedEffect(peerUserId) { vm.load(peerUserId) }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("转账") }, navigationIcon = { BackIconButton(onNavigateBack) })
        }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Until the user loads, both values are null here. The avatar then gets null, and the
            // name text falls back to a label with the raw id.
            AvatarView(user?.avatar, 64)
            Text("转账给 ${user?.displayName ?: "用户$peerUserId"}", style = MaterialTheme.typography.titleMedium)
            Text("暂不支持转账", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
