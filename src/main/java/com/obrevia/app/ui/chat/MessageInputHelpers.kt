/*
 * Helpers for the message input box that share the text and mention-query states with the caller.
 */
package com.obrevia.app.ui.chat

import androidx.compose.runtime.MutableState
import com.obrevia.app.data.model.GroupMember

// 发送输入框中的文本（空白不发送），然后清空输入与 @ 查询
internal fun sendText(
    onSend: (String, String, String, String, Int, String) -> Unit,
    text: MutableState<String>,
    mentionQuery: MutableState<String>
) {
    if (text.value.isBlank()) return
    onSend(text.value.trim(), "", "", "", 0, "")
    text.value = ""
    mentionQuery.value = ""
}

// 最后一个 '@' 之后（不含空格、换行）的文字作为 @ 查询；没有则为空
internal fun updateMention(mentionMembers: List<GroupMember>, mentionQuery: MutableState<String>, newText: String) {
    // With no '@', the newline fallback fails the check below and clears the query; "hi @al" gives
    // "al", and "hi @al x" gives an empty query.
    val after = newText.substringAfterLast('@', "\n")
    mentionQuery.value = if (mentionMembers.isNotEmpty() && !after.contains(' ') && !after.contains('\n')) after else ""
}
