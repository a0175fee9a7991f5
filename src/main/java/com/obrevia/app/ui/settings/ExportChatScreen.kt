/*
 * Exports the current conversation as text or JSON through the view model; a successful result is
 * written to a cache file and exposed as a FileProvider URI for the save and share buttons, while
 * a failure shows its message and the spinner follows the running flag.
 */
package com.obrevia.app.ui.settings

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrevia.app.util.userMessage
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 导出聊天记录：按所选格式导出当前会话，写成文件后分享或另存。 */
@Composable
fun ExportChatScreen(onBack: () -> Unit, vm: ExportChatViewModel = hiltViewModel()) {
    val context = LocalContext.current
    val result by vm.result.collectAsState()
    val running by vm.running.collectAsState()
    var file by remember { mutableStateOf<Pair<Uri, String>?>(null) }
    // Keyed on result, so each new result reruns this block and replaces file; a failure or a null
    // result sets it back to null.
    LaunchedEffect(result) {
        file = result?.getOrNull()?.let { (data, mime) ->
            val ext = when (mime) {
                "application/json" -> "json"
                "text/html" -> "html"
                "text/csv" -> "csv"
                else -> "txt"
            }
            // One file per conversation and extension, so a later export of the same kind
            // overwrites the earlier one.
            val f = File(context.cacheDir, "exports/chat_${vm.conversationId}.$ext")
            // Written on the IO dispatcher, creating the exports folder on first use.
            withContext(Dispatchers.IO) {
                f.parentFile?.mkdirs()
                f.writeText(data)
            }
            // getUriForFile throws unless the authority and the exports folder match the app's
            // FileProvider setup.
            FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", f) to mime
        }
    }
    SettingsSubPage("导出聊天记录", onBack) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { vm.export("text") }) { Text("导出为文本") }
                Button(onClick = { vm.export("json") }) { Text("导出为 JSON") }
            }
            if (running) CircularProgressIndicator()
            result?.exceptionOrNull()?.let { Text(it.userMessage("导出失败"), color = MaterialTheme.colorScheme.error) }
            file?.let { (uri, mime) ->
                val name = uri.lastPathSegment ?: "chat.txt"
                Text("导出完成：$name")
                SaveOrShareButtons(uri, mime, name)
            }
        }
    }
}
