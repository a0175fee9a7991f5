/*
 * Handles (messageId, conversationId) delete events by dropping the matching message from the view
 * model's list. Events for other conversations are ignored.
 */
package com.obrevia.app.ui.chat

import kotlinx.coroutines.flow.FlowCollector

internal class DeleteMessageCollector(
    private val viewModel: ChatViewModel
) : FlowCollector<Pair<Int, Int>> {

    override suspend fun emit(value: Pair<Int, Int>) {

        val (messageId, convId) = value

        if (convId == viewModel.conversationId) {

            viewModel._messages.value =
                viewModel._messages.value.filter { it.id != messageId }
        }
    }
}
