/*
 * Body of moments.comment; replyToId is optional and defaults to null.
 */
package com.obrevia.app.data.api

data class MomentCommentInput(val momentId: Int, val content: String, val replyToId: Int? = null)
