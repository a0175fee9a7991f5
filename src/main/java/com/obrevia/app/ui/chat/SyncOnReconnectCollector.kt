/*
 * Asks the repository for the open conversation's messages after the view model's latestSeq. Any
 * non-empty result is handed to mergeIncoming.
 */
package com.obrevia.app.ui.chat

import kotlinx.coroutines.flow.FlowCollector

internal class SyncOnReconnectCollector(
    private val viewModel: ChatViewModel
) : FlowCollector<Boolean> {

    override suspend fun emit(connected: Boolean) {

        // Fetch the messages newer than latestSeq once the connection is back.

        if (viewModel.latestSeq <= 0) {

            // Without a positive latestSeq there is no known position to sync from, so nothing is
            // fetched.
            return
        }

        viewModel.chatRepo.syncMessages(

            conversationId = viewModel.conversationId,

            sinceSeq = viewModel.latestSeq,
        )

            .onSuccess { list ->

                if (list.isNotEmpty()) {

                    viewModel.mergeIncoming(list)
                }
            }
    }
}
