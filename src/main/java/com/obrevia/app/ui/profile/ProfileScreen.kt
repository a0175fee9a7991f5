/*
 * Shows the signed-in user's profile header and a menu of account pages, plus logout. The header
 * and each menu row only call the navigation lambdas passed in. The header reads the user flow,
 * which the view model is asked to refresh on entry. Logout is handed to the view model together
 * with the callback that leads to the sign-in screen.
 */
package com.obrevia.app.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrevia.app.ui.common.AvatarView

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(
    onBackClick: () -> Unit,
    onNavigateToEdit: () -> Unit,
    onNavigateToQR: () -> Unit,
    onNavigateToFavorites: () -> Unit,
    onNavigateToSecurity: () -> Unit,
    onNavigateToDevices: () -> Unit,
    onNavigateToAuth: () -> Unit,
    vm: ProfileVM = hiltViewModel(),
) {
    // A null user means no signed-in profile; the header then shows the not-signed-in text and
    // hides the ID and bio lines.
    val user by vm.user.collectAsState()
    // Runs each time the screen comes back into composition, e.g. on return from editing.
    LaunchedEffect(Unit) { vm.refresh() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("个人资料") },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                    }
                },
            )
        },
    ) { pad ->
        Column(Modifier.fillMaxSize().padding(pad)) {
            // clickable comes before padding, so the whole padded header area reacts to taps, not
            // only its content.
            Row(
                Modifier.fillMaxWidth().clickable(onClick = onNavigateToEdit).padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AvatarView(user?.avatar, 64)
                Spacer(Modifier.width(16.dp))
                Column {
                    Text(user?.displayName ?: "未登录", style = MaterialTheme.typography.titleLarge)
                    user?.let { Text("ID: ${it.displayId}", style = MaterialTheme.typography.bodySmall) }
                    // The bio line is left out when the bio is null or blank.
                    user?.bio?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
                }
            }
            HorizontalDivider()
            ProfileRow(Icons.Default.Edit, "编辑资料", onNavigateToEdit)
            ProfileRow(Icons.Default.QrCode, "我的二维码", onNavigateToQR)
            ProfileRow(Icons.Default.Star, "我的收藏", onNavigateToFavorites)
            ProfileRow(Icons.Default.Security, "账号安全", onNavigateToSecurity)
            ProfileRow(Icons.Default.Devices, "登录设备管理", onNavigateToDevices)
            HorizontalDivider()
            // The view model receives onNavigateToAuth instead of this screen navigating at once,
            // so when and whether to navigate is decided there.
            ProfileRow(Icons.AutoMirrored.Filled.ExitToApp, "退出登录") { vm.logout(onNavigateToAuth) }
        }
    }
}

@Composable
private fun ProfileRow(icon: ImageVector, label: String, onClick: () -> Unit) {
    // The icon has a null content description because the label text next to it already names the
    // row.
    ListItem(
        headlineContent = { Text(label) },
        leadingContent = { Icon(icon, contentDescription = null) },
        modifier = Modifier.clickable(onClick = onClick),
    )
}
