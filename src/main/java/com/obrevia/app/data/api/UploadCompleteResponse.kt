/*
 * Answer of an upload: the file's URL, null when absent.
 */
package com.obrevia.app.data.api

data class UploadCompleteResponse(val url: String? = null)
