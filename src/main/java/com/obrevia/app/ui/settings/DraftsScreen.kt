/*
 * Lists drafts from the view model as untyped maps, with a progress bar while loading and a
 * placeholder text when loading has finished with nothing to show.
 */
package com.obrevia.app.ui.settings

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrevia.app.R

/** 草稿箱：列出未发送的草稿。 */
@Composable
fun DraftsScreen(onNavigateBack: () -> Unit, vm: DraftsViewModel = hiltViewModel()) {
    val items by vm.items.collectAsState()
    val loading by vm.loading.collectAsState()
    SettingsSubPage(stringResource(R.string.drafts_title), onNavigateBack) {
        // The placeholder only appears when not loading, so an empty list mid-load shows just the
        // bar.
        if (loading) LinearProgressIndicator(Modifier.fillMaxWidth())
        else if (items.isEmpty()) Text("暂无草稿", Modifier.padding(16.dp))
        LazyColumn(Modifier.fillMaxSize()) {
            items(items) { d ->
                val target = d["conversationName"] as? String ?: d["conversationId"]?.let { "会话 ${(it as? Number)?.toInt() ?: it}" }
                ListItem(
                    headlineContent = { Text(d["content"] as? String ?: "") },
                    supportingContent = target?.let { { Text(it) } },
                )
                HorizontalDividerSafe()
            }
        }
    }
}
