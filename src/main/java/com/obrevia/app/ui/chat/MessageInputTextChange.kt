/*
 * Handles each edit of the input field: it stores the new text, reports typing activity, then
 * refreshes the mention query from the member list.
 */
package com.obrevia.app.ui.chat

import androidx.compose.runtime.MutableState
import com.obrevia.app.data.model.GroupMember

private class MessageInputTextChange(
    private val onTyping: () -> Unit,
    private val text: MutableState<String>,
    private val mentionMembers: List<GroupMember>,
    private val mentionQuery: MutableState<String>
) {
    operator fun invoke(newText: String) {
        text.value = newText
        onTyping()
        updateMention(mentionMembers, mentionQuery, newText)
    }
}
