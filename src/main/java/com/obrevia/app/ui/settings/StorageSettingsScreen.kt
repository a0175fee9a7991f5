package com.obrevia.app.ui.settings

import android.text.format.Formatter
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.annotation.ExperimentalCoilApi
import coil.imageLoader
import com.obrevia.app.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 存储用量：显示缓存与应用数据占用，可清除缓存（图片缓存、导出文件等）。 */
@OptIn(ExperimentalCoilApi::class)
@Composable
fun StorageSettingsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var cacheSize by remember { mutableStateOf<Long?>(null) }
    var dataSize by remember { mutableStateOf<Long?>(null) }
    suspend fun measure() {
        val (c, d) = withContext(Dispatchers.IO) { dirSize(context.cacheDir) to dirSize(context.filesDir) }
        cacheSize = c
        dataSize = d
    }
    LaunchedEffect(Unit) { measure() }
    fun fmt(size: Long?) = size?.let { Formatter.formatShortFileSize(context, it) } ?: "计算中…"
    SettingsSubPage(stringResource(R.string.storage_title), onBack) {
        ListItem(headlineContent = { Text("缓存") }, supportingContent = { Text(fmt(cacheSize)) })
        HorizontalDividerSafe()
        ListItem(headlineContent = { Text("应用数据") }, supportingContent = { Text(fmt(dataSize)) })
        HorizontalDividerSafe()
        Button(
            onClick = {
                scope.launch {
                    withContext(Dispatchers.IO) {
                        val loader = context.imageLoader
                        loader.memoryCache?.clear()
                        loader.diskCache?.clear()
                        // Coil 自己管理它的磁盘缓存目录，其余缓存文件直接删除
                        val coilDir = loader.diskCache?.directory?.toFile()
                        context.cacheDir.listFiles()?.filter { it != coilDir }?.forEach { it.deleteRecursively() }
                    }
                    measure()
                }
            },
            modifier = Modifier.fillMaxWidth().padding(16.dp),
        ) { Text("清除缓存") }
    }
}

private fun dirSize(dir: File): Long = dir.walkBottomUp().filter { it.isFile }.sumOf { it.length() }
