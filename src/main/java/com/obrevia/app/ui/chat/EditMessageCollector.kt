/*
 * Applies (messageId, conversationId, newBody) edit events to the open conversation. The matching
 * message gets the new content and its editedAt set to the literal string "edited". Events for
 * other conversations are ignored, and a new list is assigned even when no id matches.
 */
package com.obrevia.app.ui.chat

import kotlinx.coroutines.flow.FlowCollector

internal class EditMessageCollector(
    private val viewModel: ChatViewModel
) : FlowCollector<Triple<Int, Int, String>> {

    override suspend fun emit(value: Triple<Int, Int, String>) {

        val (messageId, convId, newBody) = value

        if (convId == viewModel.conversationId) {

            viewModel._messages.value =
                viewModel._messages.value.map { msg ->

                    if (msg.id == messageId)
                        msg.copy(
                            content = newBody,
                            editedAt = "edited",
                        )
                    else msg
                }
        }
    }
}
