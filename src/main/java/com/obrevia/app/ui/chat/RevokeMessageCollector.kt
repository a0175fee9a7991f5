/*
 * Handles (messageId, conversationId) revoke events. It copies the matching message with both type
 * and revokedAt set to "revoked" and keeps its other fields. Events for other conversations are
 * ignored.
 */
package com.obrevia.app.ui.chat

import kotlinx.coroutines.flow.FlowCollector

internal class RevokeMessageCollector(
    private val viewModel: ChatViewModel
) : FlowCollector<Pair<Int, Int>> {

    override suspend fun emit(value: Pair<Int, Int>) {

        val (messageId, convId) = value

        if (convId == viewModel.conversationId) {

            viewModel._messages.value =
                viewModel._messages.value.map { msg ->

                    if (msg.id == messageId)
                        msg.copy(
                            type = "revoked",
                            revokedAt = "revoked",
                        )
                    else msg
                }
        }
    }
}
