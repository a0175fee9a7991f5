/*
 * Body of conversations.setMuted: the conversation and its new muted flag.
 */
package com.obrevia.app.data.api

data class MuteInput(val conversationId: Int, val muted: Boolean)
