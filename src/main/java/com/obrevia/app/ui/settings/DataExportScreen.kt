/*
 * Runs a data export through the view model and, once the view model reports a finished file by
 * URI, shows the file's name and save or share buttons for it; the view model's state drives
 * everything below the start button.
 */
package com.obrevia.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrevia.app.R

/** 导出我的数据：生成数据文件，然后分享或另存。 */
@Composable
fun DataExportScreen(onBack: () -> Unit, vm: DataExportViewModel = hiltViewModel()) {
    val context = LocalContext.current
    val state by vm.state.collectAsState()
    SettingsSubPage(stringResource(R.string.data_export_title), onBack) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("导出你的账号资料、联系人和会话等数据，生成一个文件。")
            // The view model gets this screen's context for the export.
            Button(onClick = { vm.export(context) }) { Text("开始导出") }
            when (val s = state) {
                DataExportViewModel.State.Exporting -> CircularProgressIndicator()
                is DataExportViewModel.State.Done -> {
                    // The URI's last path segment names the file, so .../exports/data_5.json gives
                    // data_5.json, and a URI without segments falls back to my_data.json.
                    val name = s.uri.lastPathSegment ?: "my_data.json"
                    Text("导出完成：$name")
                    // The content resolver's MIME type for the URI is used when it knows one,
                    // otherwise application/json.
                    SaveOrShareButtons(s.uri, context.contentResolver.getType(s.uri) ?: "application/json", name)
                }
                is DataExportViewModel.State.Error -> Text(s.msg, color = MaterialTheme.colorScheme.error)
                DataExportViewModel.State.Idle -> {}
            }
        }
    }
}
