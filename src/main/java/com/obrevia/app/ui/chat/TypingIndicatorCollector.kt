/*
 * For a (conversationId, ignored, username) event in the open conversation, it shows that user as
 * typing, waits three seconds, then clears the typing user to null.
 */
package com.obrevia.app.ui.chat

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal class TypingIndicatorCollector(
    private val viewModel: ChatViewModel
) : FlowCollector<Triple<Int, Int, String>> {

    override suspend fun emit(value: Triple<Int, Int, String>) {

        val (convId, _, username) = value

        if (convId == viewModel.conversationId) {

            viewModel._typingUser.value = username

            // Suspends emit, so the next event waits until this one clears.
            delay(3000)

            viewModel._typingUser.value = null
        }
    }
}
