/*
 * Holds the state of a moment being composed. Each picked image or video is uploaded at once
 * through the upload service, and the returned URLs collect in state flows that the screen
 * observes. create then sends the trimmed text and those URLs to the repository. A shared count of
 * running uploads drives busy, and create refuses to run while busy is set. Every step reports
 * failures into the single error flow, and done turns true only after the repository succeeds.
 */
package com.obrevia.app.ui.moments

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrevia.app.data.repository.MomentRepository
import com.obrevia.app.service.FileUploadService
import com.obrevia.app.util.userMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class CreateMomentVM @Inject constructor(
    private val repo: MomentRepository,
    private val uploader: FileUploadService
) : ViewModel() {
    private val _done = MutableStateFlow(false); val done: StateFlow<Boolean> = _done
    private val _imageUrls = MutableStateFlow<List<String>>(emptyList()); val imageUrls: StateFlow<List<String>> = _imageUrls
    private val _videoUrl = MutableStateFlow<String?>(null); val videoUrl: StateFlow<String?> = _videoUrl
    private val _busy = MutableStateFlow(false); val busy: StateFlow<Boolean> = _busy
    private val _error = MutableStateFlow<String?>(null); val error: StateFlow<String?> = _error
    /** Uploads still running; busy clears only when the last of them ends. */
    private var uploads = 0

    /**
     * Lets the screen push its own message into the same error flow the uploads use.
     */
    fun reportError(msg: String) { _error.value = msg }

    fun addImage(resolver: ContentResolver, uri: Uri) {
        // The check reads the list of returned URLs, so only finished uploads count toward
        // MAX_IMAGES.
        if (_imageUrls.value.size >= MAX_IMAGES) { _error.value = "最多 9 张图片"; return }
        viewModelScope.launch {
            uploads++; _busy.value = true
            try {
                // When the provider gives no display name, a timestamped name is used instead.
                val name = queryName(resolver, uri) ?: "moment_${System.currentTimeMillis()}.jpg"
                val type = resolver.getType(uri) ?: "image/jpeg"
                uploader.upload(uri, name, type)
                    .onSuccess { _imageUrls.value = _imageUrls.value + it }
                    .onFailure { _error.value = userMessage(it, "图片上传失败") }
            } finally { _busy.value = --uploads > 0 }
        }
    }

    fun setVideo(resolver: ContentResolver, uri: Uri) {
        viewModelScope.launch {
            uploads++; _busy.value = true
            try {
                val size = querySize(resolver, uri)
                // A size the provider does not report (null) skips the 30 MB check (30 × 1024 ×
                // 1024 = 31,457,280 bytes). Returning from launch still runs the finally block, so
                // this upload is counted off.
                if (size != null && size > MAX_VIDEO_BYTES) { _error.value = "视频过大，最多 30MB"; return@launch }
                val name = queryName(resolver, uri) ?: "moment_${System.currentTimeMillis()}.mp4"
                val type = resolver.getType(uri) ?: "video/mp4"
                uploader.upload(uri, name, type)
                    .onSuccess { _videoUrl.value = it }
                    .onFailure { _error.value = userMessage(it, "视频上传失败") }
            } finally { _busy.value = --uploads > 0 }
        }
    }

    /**
     * Returns null when the query gives no cursor or no rows; use closes the cursor either way.
     */
    private fun queryName(resolver: ContentResolver, uri: Uri): String? =
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { c -> if (c.moveToFirst()) c.getString(0) else null }

    private fun querySize(resolver: ContentResolver, uri: Uri): Long? =
        resolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)
            ?.use { c -> if (c.moveToFirst()) c.getLong(0) else null }

    /**
     * Removes by position, and an index outside the list leaves it unchanged.
     */
    fun removeImage(index: Int) { _imageUrls.value = _imageUrls.value.filterIndexed { i, _ -> i != index } }
    fun clearVideo() { _videoUrl.value = null }

    fun create(content: String, visibility: String) {
        if (_busy.value) { _error.value = "媒体仍在上传，请稍候"; return }
        val trimmed = content.trim()
        // An empty image list becomes null, so the repository gets null rather than an empty list.
        val imgs = _imageUrls.value.takeIf { it.isNotEmpty() }
        val vids = _videoUrl.value?.let { listOf(it) }
        // Text made only of whitespace counts as empty, so at least one image or a video is then
        // needed.
        if (trimmed.isEmpty() && imgs == null && vids == null) { _error.value = "请输入内容或选择图片/视频"; return }
        viewModelScope.launch {
            _busy.value = true
            try {
                repo.create(trimmed, imgs, vids, visibility)
                    .onSuccess { _done.value = true }
                    .onFailure { _error.value = userMessage(it, "发布失败") }
            } finally { _busy.value = false }
        }
    }
}
