package com.obrevia.app.ui.settings

import android.content.Context
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.obrevia.app.R

/** 隐私设置：三个开关，保存在本机。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PrivacySettingsScreen(onNavigateBack: () -> Unit) {
    val context = LocalContext.current
    val prefs = remember { context.getSharedPreferences("privacy_settings", Context.MODE_PRIVATE) }
    val addByPhone = remember { mutableStateOf(prefs.getBoolean("add_by_phone", true)) }
    val addBySearch = remember { mutableStateOf(prefs.getBoolean("add_by_search", true)) }
    val momentVisibility = remember { mutableStateOf(prefs.getBoolean("moment_visibility", true)) }
    LaunchedEffect(addByPhone.value, addBySearch.value, momentVisibility.value) {
        prefs.edit()
            .putBoolean("add_by_phone", addByPhone.value)
            .putBoolean("add_by_search", addBySearch.value)
            .putBoolean("moment_visibility", momentVisibility.value)
            .apply()
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.privacy_policy_title)) },
                navigationIcon = { PrivacySettingsBackButtonContent(onNavigateBack)() },
            )
        }
    ) { pad ->
        Column(Modifier.padding(pad)) {
            PrivacySwitch("允许通过手机号添加我", addByPhone, AddByPhoneChanged(addByPhone))
            PrivacySwitch("允许通过搜索添加我", addBySearch, AddBySearchChanged(addBySearch))
            PrivacySwitch("允许陌生人查看我的动态", momentVisibility, MomentVisibilityChanged(momentVisibility))
        }
    }
}

@Composable
private fun PrivacySwitch(label: String, state: MutableState<Boolean>, onChange: (Boolean) -> Unit) {
    ListItem(
        headlineContent = { Text(label) },
        trailingContent = { Switch(checked = state.value, onCheckedChange = onChange) },
    )
    HorizontalDividerSafe()
}
