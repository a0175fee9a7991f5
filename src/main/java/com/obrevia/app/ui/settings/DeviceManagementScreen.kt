/*
 * Lists signed-in devices from the view model's item, loading and error flows, with each row built
 * by DeviceListContent from the current device id, and ends with a button that signs out every
 * other device. iconForDeviceType maps a reported device type to an icon.
 */
package com.obrevia.app.ui.settings

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.PhoneIphone
import androidx.compose.material.icons.filled.Tablet
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrevia.app.R

/** 设备管理：列出已登录的设备，可踢出单个设备或一次登出其他所有设备。 */
@Composable
fun DeviceManagementScreen(onBack: () -> Unit, vm: DeviceManagementVM = hiltViewModel()) {
    // Kept as a State object rather than delegated, because DeviceListContent takes the State
    // itself.
    val items = vm.items.collectAsState()
    val loading by vm.loading.collectAsState()
    val error by vm.error.collectAsState()
    SettingsSubPage(stringResource(R.string.device_management_title), onBack) {
        if (loading) LinearProgressIndicator(Modifier.fillMaxWidth())
        error?.let { Text(it, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error) }
        // weight(1f) sizes the list to the room the indicator, error and button leave, rather than
        // to its own contents.
        LazyColumn(
            Modifier.weight(1f),
            content = DeviceListContent(items, vm.getCurrentDeviceId() ?: "", vm),
        )
        OutlinedButton(onClick = KickAllOthersAction(vm), modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Text("登出其他所有设备")
        }
    }
}

/**
 * Wraps HorizontalDivider; the settings lists call this instead.
 */
@Composable
fun HorizontalDividerSafe() {
    HorizontalDivider()
}

/**
 * Matching ignores case, since type is lowercased first: "MacOS" becomes "macos" and gets the
 * computer icon, while "Android" or any unknown type falls to the phone icon.
 */
fun iconForDeviceType(type: String): ImageVector = when (type.lowercase()) {
    "ios", "iphone" -> Icons.Filled.PhoneIphone
    "tablet", "ipad" -> Icons.Filled.Tablet
    "desktop", "pc", "windows", "mac", "macos", "linux" -> Icons.Filled.Computer
    "web", "browser" -> Icons.Filled.Language
    else -> Icons.Filled.PhoneAndroid
}
