/*
 * Renders a Compose form for writing a moment and hands the text, the chosen visibility and the
 * picked media to CreateMomentVM. The view model owns the image list, video, busy, error and done
 * flows, which the screen collects as state; the text and visibility live only in this composable.
 * Media is picked through GetContent launchers that pass the content resolver and URI to the view
 * model, and the publish action calls vm.create with the current text and visibility. Once done
 * turns true, a LaunchedEffect calls onNavigateBack. Small private composables draw the top bar,
 * the button contents, the image previews, the video card and the error card.
 */
package com.obrevia.app.ui.moments

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

/**
 * Screen for posting a new moment: text, visibility, up to 9 images and
 * at most one video. Navigates back once the VM reports it is done.
 */
internal const val MAX_IMAGES = 9
/**
 * 30L * 1024 * 1024 = 31,457,280 bytes; the L suffix makes the whole product a Long, so the
 * multiplication is done in 64-bit arithmetic.
 */
internal const val MAX_VIDEO_BYTES: Long = 30L * 1024 * 1024

/**
 * The opt-in is required because TopAppBar is marked as experimental Material3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateMomentScreen(
    onNavigateBack: () -> Unit,
    vm: CreateMomentVM = hiltViewModel(),
) {
    // The context is captured here so the launcher callbacks below can reach its contentResolver.
    val ctx = LocalContext.current
    // Each collectAsState recomposes the screen whenever the matching view-model flow emits a new
    // value.
    val done by vm.done.collectAsState()
    val imgs by vm.imageUrls.collectAsState()
    val video by vm.videoUrl.collectAsState()
    val busy by vm.busy.collectAsState()
    val err by vm.error.collectAsState()
    // remember keeps these values across recompositions but not across configuration changes;
    // visibility starts as "friends", so that chip is selected on first show.
    var text by remember { mutableStateOf("") }
    var visibility by remember { mutableStateOf("friends") }

    // The effect is keyed on done, so it restarts only when done changes and navigates back only
    // when the new value is true.
    LaunchedEffect(done) {
        if (done) onNavigateBack()
    }

    // GetContent hands back null when the picker is cancelled, and that case is ignored.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) vm.addImage(ctx.contentResolver, uri)
    }
    val pickVideo = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) vm.setVideo(ctx.contentResolver, uri)
    }

    // Publishing needs non-blank text or at least one image or a video, and never while busy; for
    // example, text "  " with no media gives false, while blank text plus one image gives true.
    val canPublish = !busy && (text.isNotBlank() || imgs.isNotEmpty() || video != null)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { createMomentTitle() },
                navigationIcon = { navigationIconContent(onNavigateBack) },
                actions = { topBarActions(canPublish, vm, text, visibility) },
            )
        },
    ) { pad ->
            Column(Modifier.fillMaxSize().padding(pad).padding(16.dp)) {
                OutlinedTextField(
                    value = text, onValueChange = { text = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 120.dp),
                    placeholder = { textPlaceholder() },
                )
                Spacer(Modifier.height(12.dp))
                // Visibility picker: 'friends' | 'public' | 'private'.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("可见", style = MaterialTheme.typography.labelMedium)
                    // Each chip compares its own value with visibility and, when tapped, writes
                    // that value back; the three values differ, so exactly one chip is selected.
                    VisibilityChip("好友", "friends", visibility) { visibility = it }
                    VisibilityChip("公开", "public", visibility) { visibility = it }
                    VisibilityChip("仅自己", "private", visibility) { visibility = it }
                }
                Spacer(Modifier.height(12.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The button turns off once the list reaches MAX_IMAGES; with 8 images it is
                    // enabled, and after one more add it shows 9/9 and is disabled.
                    OutlinedButton(
                        onClick = { pickImage.launch("image/*") },
                        enabled = imgs.size < MAX_IMAGES && !busy,
                    ) {
                        imageButtonContent(imgs)
                    }
                    // Only one video can be chosen; the button stays disabled until clearVideo
                    // resets videoUrl to null.
                    OutlinedButton(
                        onClick = { pickVideo.launch("video/*") },
                        enabled = video == null && !busy,
                    ) {
                        videoButtonContent(video)
                    }
                    // The spinner is shown only while the view model reports busy, which also
                    // disables both pick buttons and publishing.
                    if (busy) {
                        Box(
                            Modifier.padding(start = 8.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                                strokeWidth = 2.dp
                            )
                        }
                    }
                }
                // The preview row and its spacer are added only when at least one image URL
                // exists.
                if (imgs.isNotEmpty()) {
                    Spacer(Modifier.height(12.dp))
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        imagePreviewItems(imgs, vm)
                    }
                }
                video?.let {
                    Spacer(Modifier.height(12.dp))
                    Card {
                        videoCardContent(it, vm)
                    }
                }
                err?.let {
                    Spacer(Modifier.height(12.dp))
                    Card(
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.errorContainer
                        ),
                    ) {
                        errorCardContent(it, vm)
                    }
                }
            }
        }
    }

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun VisibilityChip(label: String, value: String, current: String, onPick: (String) -> Unit) {
    FilterChip(
        selected = current == value,
        onClick = { onPick(value) },
        label = { Text(label) },
    )
}

@Composable
private fun createMomentTitle() {
    Text("发布动态")
}

@Composable
private fun navigationIconContent(onNavigateBack: () -> Unit) {
    IconButton(onClick = onNavigateBack) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
    }
}

@Composable
private fun RowScope.topBarActions(canPublish: Boolean, vm: CreateMomentVM, text: String, visibility: String) {
    TextButton(onClick = { vm.create(text, visibility) }, enabled = canPublish) {
        Text("发布")
    }
}

@Composable
private fun textPlaceholder() {
    Text("这一刻的想法…")
}

@Composable
private fun RowScope.imageButtonContent(imgs: List<String>) {
    Icon(Icons.Default.Image, contentDescription = null)
    Spacer(Modifier.width(4.dp))
    // The label shows the count against the limit, for example 3/9.
    Text("图片 ${imgs.size}/$MAX_IMAGES")
}

@Composable
private fun RowScope.videoButtonContent(video: String?) {
    Icon(Icons.Default.Videocam, contentDescription = null)
    Spacer(Modifier.width(4.dp))
    Text(if (video == null) "视频" else "已选视频")
}

/**
 * Not a composable itself; it adds one item per image URL to the LazyRow's list scope.
 */
private fun LazyListScope.imagePreviewItems(imgs: List<String>, vm: CreateMomentVM) {
    itemsIndexed(imgs) { index, url ->
        Box(Modifier.size(88.dp)) {
            AsyncImage(
                model = url,
                contentDescription = "图片 ${index + 1}",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            IconButton(
                onClick = { vm.removeImage(index) },
                modifier = Modifier.align(Alignment.TopEnd).size(28.dp),
            ) {
                Icon(Icons.Default.Close, contentDescription = "移除图片 ${index + 1}")
            }
        }
    }
}

@Composable
private fun ColumnScope.videoCardContent(url: String, vm: CreateMomentVM) {
    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.Videocam, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        // Only the last path segment is shown, so "…/clips/a.mp4" shows "a.mp4" and a string
        // without '/' is shown whole; weight(1f) gives the remaining width to the name so the
        // remove button keeps its space.
        Text(url.substringAfterLast('/'), Modifier.weight(1f), maxLines = 1)
        TextButton(onClick = { vm.clearVideo() }) { Text("移除视频") }
    }
}

@Suppress("UNUSED_PARAMETER")
@Composable
private fun ColumnScope.errorCardContent(msg: String, vm: CreateMomentVM) {
    Text(
        msg,
        Modifier.padding(12.dp),
        color = MaterialTheme.colorScheme.onErrorContainer,
    )
}
