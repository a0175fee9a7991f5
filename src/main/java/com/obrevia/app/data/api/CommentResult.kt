/*
 * Answer of moments.comment: the comment id, null when absent.
 */
package com.obrevia.app.data.api

data class CommentResult(val commentId: Int? = null)
