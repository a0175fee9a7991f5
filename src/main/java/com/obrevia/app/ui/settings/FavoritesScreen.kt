/*
 * Lists favourite messages held by the view model, building the rows through
 * FavoritesLazyListContent.
 */
package com.obrevia.app.ui.settings

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrevia.app.R

/** 我的收藏：列出收藏的消息，每条可取消收藏。 */
@Composable
fun FavoritesScreen(onNavigateBack: () -> Unit, vm: FavoritesViewModel = hiltViewModel()) {
    val items = vm.items.collectAsState()
    SettingsSubPage(stringResource(R.string.favorites_title), onNavigateBack) {
        // Shown whenever the list is empty, which includes the time before the first successful
        // load, as the flow starts with an empty list.
        if (items.value.isEmpty()) Text("暂无收藏", Modifier.padding(16.dp))
        LazyColumn(Modifier.fillMaxSize(), content = FavoritesLazyListContent(items, vm))
    }
}
