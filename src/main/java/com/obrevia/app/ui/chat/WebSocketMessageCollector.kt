/*
 * Merges each incoming message for the open conversation into the view model, then sends a read
 * notice for it over the web socket. Messages for other conversations are ignored.
 */
package com.obrevia.app.ui.chat

import com.obrevia.app.data.model.Message
import kotlinx.coroutines.flow.FlowCollector

internal class WebSocketMessageCollector(
    private val viewModel: ChatViewModel
) : FlowCollector<Message> {

    override suspend fun emit(msg: Message) {

        if (msg.conversationId == viewModel.conversationId) {

            viewModel.mergeIncoming(listOf(msg))

            viewModel.wsService.sendRead(msg.id, viewModel.conversationId)
        }
    }
}
