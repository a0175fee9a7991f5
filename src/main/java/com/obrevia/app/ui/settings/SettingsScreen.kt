/*
 * Renders the settings page as a scrollable list of rows inside a Scaffold with a back button in
 * the top bar. The screen holds no state of its own: each tappable row calls a callback supplied
 * by the caller, which does the navigation or action. Only onBack and onPrivacyClick are required;
 * every other callback defaults to an empty lambda, so callers pass only the entries they handle.
 * The one value read from outside is the stored language preference, looked up once to label the
 * language row.
 */
package com.obrevia.app.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Alarm
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.obrevia.app.R

/**
 * 应用设置页
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onPrivacyClick: () -> Unit,
    onNotificationClick: () -> Unit = {},
    onFavoritesClick: () -> Unit = {},
    onDraftsClick: () -> Unit = {},
    onRemindersClick: () -> Unit = {},
    onDeviceManagementClick: () -> Unit = {},
    onBanAppealClick: () -> Unit = {},
    onDataExportClick: () -> Unit = {},
    onLanguageClick: () -> Unit = {},
    onStorageClick: () -> Unit = {},
    onLogout: () -> Unit = {}
) {
    // The Context is used only for the language preference lookup below.
    val context = LocalContext.current
    // 当前语言设置的显示名称，未知值按"跟随系统"显示
    val currentLanguage = remember {
        // remember has no keys, so this lookup runs once while the screen stays in composition. If
        // the preference changes without the screen leaving composition, the label stays stale
        // until it is composed again. The three known codes map to fixed literal names rather than
        // string resources, so they look the same in every app locale.
        when (LanguagePreference.current(context)) {
            "zh" -> "\u4e2d\u6587"
            "vi" -> "Ti\u1ebfng Vi\u1ec7t"
            "en" -> "English"
            else -> "\u8ddf\u968f\u7cfb\u7edf"
        }
    }
    // Scaffold passes the top bar's insets as pad, and the Column applies them so the first row is
    // not hidden under the bar. verticalScroll with rememberScrollState lets the rows scroll once
    // they are taller than the screen, and it keeps the scroll offset across recompositions.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.settings_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // Tapping the arrow only calls onBack; popping the screen is left to the
                        // caller.
                        Icon(Icons.Filled.ArrowBack, contentDescription = null)
                    }
                }
            )
        }
    ) { pad ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(pad)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 收藏快捷入口
            ListItem(
                headlineContent = { Text(stringResource(R.string.favorites_title)) },
                leadingContent = { Icon(Icons.Filled.Star, contentDescription = null) },
                modifier = Modifier.clickable(onClick = onFavoritesClick)
            )
            // clickable wraps the whole ListItem, so the full row width is the tap target. A row
            // whose callback is left at its default still shows touch feedback but does nothing.
            Divider()

            // 草稿箱入口
            ListItem(
                headlineContent = { Text(stringResource(R.string.drafts_title)) },
                leadingContent = { Icon(Icons.Filled.Edit, contentDescription = null) },
                modifier = Modifier.clickable(onClick = onDraftsClick)
            )
            // Each entry is followed by a Divider, so a new row should be added together with its
            // separator.
            Divider()

            // 提醒管理入口
            ListItem(
                headlineContent = { Text(stringResource(R.string.reminders_title)) },
                supportingContent = { Text(stringResource(R.string.reminders_desc)) },
                leadingContent = { Icon(Icons.Filled.Alarm, contentDescription = null) },
                modifier = Modifier.clickable(onClick = onRemindersClick)
            )
            // Reminders is one of only two rows with a second line of text; the other is the
            // language row.
            Divider()

            // 设备管理入口
            ListItem(
                headlineContent = { Text(stringResource(R.string.device_management_title)) },
                leadingContent = { Icon(Icons.Filled.Info, contentDescription = null) },
                modifier = Modifier.clickable(onClick = onDeviceManagementClick)
            )
            Divider()

            // 封号公示与申诉入口
            ListItem(
                headlineContent = { Text(stringResource(R.string.ban_appeal_title)) },
                leadingContent = { Icon(Icons.Filled.Info, contentDescription = null) },
                modifier = Modifier.clickable(onClick = onBanAppealClick)
            )
            // Several entries share the generic Info icon, so the icon alone does not identify a
            // row.
            Divider()
            // 数据导出入口
            ListItem(
                headlineContent = { Text(stringResource(R.string.data_export_title)) },
                leadingContent = { Icon(Icons.Filled.Info, contentDescription = null) },
                modifier = Modifier.clickable(onClick = onDataExportClick)
            )
            Divider()

            // The privacy row has no default callback, so every caller of this screen must wire
            // it.
            ListItem(
                headlineContent = { Text(stringResource(R.string.privacy_policy_title)) },
                leadingContent = { Icon(Icons.Filled.Info, contentDescription = null) },
                modifier = Modifier.clickable(onClick = onPrivacyClick)
            )
            Divider()

            // 通知救助入口
            ListItem(
                headlineContent = { Text(stringResource(R.string.notification_relief_title)) },
                leadingContent = { Icon(Icons.Filled.Notifications, contentDescription = null) },
                modifier = Modifier.clickable(onClick = onNotificationClick)
            )
            Divider()

            // The supporting line shows the name worked out once above. It does not change after
            // onLanguageClick until the screen is composed again.
            ListItem(
                headlineContent = { Text(stringResource(R.string.language_title)) },
                supportingContent = { Text(currentLanguage) },
                leadingContent = { Icon(Icons.Filled.Info, contentDescription = null) },
                modifier = Modifier.clickable(onClick = onLanguageClick)
            )
            Divider()
            // 存储用量入口
            ListItem(
                headlineContent = { Text(stringResource(R.string.storage_title)) },
                leadingContent = { Icon(Icons.Filled.Info, contentDescription = null) },
                modifier = Modifier.clickable(onClick = onStorageClick)
            )
            // The version row's text is a fixed literal written in this file, not read from build
            // metadata, so it must be edited by hand on each release.
            Divider()

            // 版本信息（不可点击）
            ListItem(
                headlineContent = { Text(stringResource(R.string.version_title)) },
                supportingContent = { Text("1.0.0-preview") },
                leadingContent = { Icon(Icons.Filled.Info, contentDescription = null) }
            )
            // Logout is the last row and has no trailing divider. Tapping it only calls onLogout;
            // clearing the session and navigating away happen in the caller.
            Divider()

            // 登出
            ListItem(
                headlineContent = { Text(stringResource(R.string.logout_title)) },
                leadingContent = { Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = null) },
                modifier = Modifier.clickable(onClick = onLogout)
            )
        }
    }
}
