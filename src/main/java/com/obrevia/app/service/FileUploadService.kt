/*
 * Uploads the content behind a Uri to the server in two requests and publishes rough progress
 * through a StateFlow. upload normalizes the name and MIME type, reads the whole file into memory
 * and rejects anything over 50 MiB. It then asks fileApi.presignedUrl for a file key and sends the
 * bytes as Base64 to fileApi.complete under that key. Finally it turns the returned URL into an
 * absolute one. The singleton holds one shared progress value: upload moves it through 0, 0.3, 0.5
 * and 1, and reset sets it back to 0, so overlapping uploads write the same flow.
 */
package com.obrevia.app.service

import android.content.Context
import android.net.Uri
import android.util.Base64
import android.webkit.MimeTypeMap
import com.obrevia.app.data.api.FileApi
import com.obrevia.app.data.api.PresignedInput
import com.obrevia.app.data.api.TrpcInput
import com.obrevia.app.data.api.UploadCompleteInput
import com.obrevia.app.util.Constants
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@Singleton
class FileUploadService @Inject constructor(
    @ApplicationContext private val context: Context,
    private val fileApi: FileApi
) {
    /**
     * One value for the whole singleton, so observers only ever see the most recent upload's step.
     */
    private val _progress = MutableStateFlow(0f)
    val progress: StateFlow<Float> = _progress

    companion object {
        // MIME types the server accepts; a type derived from the extension
        // only replaces the given one when it is in this list.
        private val SERVER_ALLOWED_MIME = setOf(
            "image/jpeg", "image/png", "image/gif", "image/webp",
            "image/bmp", "image/heic", "image/heif",
            "video/mp4", "video/webm", "video/quicktime",
            "video/x-msvideo", "video/x-matroska",
            "audio/mpeg", "audio/ogg", "audio/wav", "audio/webm",
            "audio/aac", "audio/mp4", "audio/x-m4a", "audio/m4a",
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "text/plain", "text/csv",
            "application/zip", "application/x-rar-compressed",
            "application/gzip", "application/x-7z-compressed",
            "application/octet-stream",
        )
    }

    /**
     * Throws only when the calling coroutine is cancelled: every error, including a failed read or a
     * missing key or URL, comes back as Result.failure.
     */
    suspend fun upload(uri: Uri, fileName: String, mimeType: String?, conversationId: Int? = null): Result<String> {
        return try {
            // Cleared first so a finished earlier upload's 1f does not show while this one runs.
            _progress.value = 0f
            val (safeName, safeMime) = normalize(fileName, mimeType)

            // The whole stream goes into one ByteArray; a null stream from the resolver becomes a
            // "Cannot open" failure.
            val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
                ?: throw Exception("Cannot open")
            // The limit is 50 * 1024 * 1024 = 52,428,800 bytes; the normalized MIME picks the
            // message, so "video/mp4" gets the video wording.
            if (bytes.size > 50 * 1024 * 1024) throw Exception(
                if (safeMime.startsWith("video/")) "视频过大，请压缩到 50MB 以内" else "文件过大，请控制在 50MB 以内"
            )
            _progress.value = 0.3f

            // A null at any level of the nested response ends in a "No key" failure before any
            // bytes are sent.
            val fileKey = fileApi.presignedUrl(
                TrpcInput(PresignedInput(safeName, safeMime, bytes.size))
            ).result?.data?.json?.fileKey ?: throw Exception("No key")
            _progress.value = 0.5f

            // NO_WRAP keeps the Base64 free of line breaks; the string is about 4/3 of the byte
            // count, so a 48 MiB file becomes roughly 64 MiB of text.
            val base64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
            val completeResponse = fileApi.complete(
                TrpcInput(UploadCompleteInput(fileKey, base64, safeMime, safeName, conversationId))
            )
            // Set before the URL is checked, so a "No URL" failure still leaves progress at 1.
            _progress.value = 1f
            val s3Url = completeResponse.result?.data?.json?.url ?: throw Exception("No URL")

            // A server-relative path such as "/files/a.png" loses its leading slash and is
            // appended to BASE_URL; any other URL is returned as given.
            val fullUrl = if (s3Url.startsWith("/")) Constants.BASE_URL + s3Url.trimStart('/') else s3Url
            Result.success(fullUrl)
        } catch (e: CancellationException) {
            // Rethrown so cancellation still reaches the caller's coroutine instead of becoming a
            // Result.
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    fun reset() { _progress.value = 0f }

    /**
     * Derives a file name that carries an extension and a concrete MIME type
     * from the given name and MIME type, falling back to
     * "application/octet-stream" and ".bin" when nothing is known.
     */
    private fun normalize(fileName: String, mimeType: String?): Pair<String, String> {
        val mtm = MimeTypeMap.getSingleton()
        // Example: "IMG.JPG" gives "jpg"; a name without a dot gives "".
        var ext = fileName.substringAfterLast('.', "").lowercase().ifBlank { "" }
        var mime = mimeType?.trim()?.lowercase()
            ?.takeIf { it.isNotBlank() && !it.endsWith("/*") && it != "*/*" }
            ?: ""
        if (mime.isEmpty() && ext.isNotEmpty()) {
            mime = mtm.getMimeTypeFromExtension(ext).orEmpty()
        }
        if (ext.isEmpty() && mime.isNotEmpty()) {
            ext = mtm.getExtensionFromMimeType(mime).orEmpty()
        }
        // Prefer the extension's MIME type when the server accepts it.
        if (ext.isNotEmpty()) {
            val fromExt = mtm.getMimeTypeFromExtension(ext)
            // Example: "a.png" with "application/octet-stream" becomes "image/png", because that
            // type is in the allowed set.
            if (!fromExt.isNullOrBlank() && fromExt != mime && isServerKnownMime(fromExt)) {
                mime = fromExt
            }
        }
        if (mime.isEmpty()) {
            if (ext.isEmpty()) ext = "bin"
            mime = "application/octet-stream"
        }
        // Only a name with no dot at all gets an extension; "scan" with "application/pdf" becomes
        // "scan.pdf".
        val safeName = if (!fileName.contains('.')) "$fileName.$ext" else fileName
        return safeName to mime
    }

    private fun isServerKnownMime(mime: String): Boolean = mime in SERVER_ALLOWED_MIME
}
