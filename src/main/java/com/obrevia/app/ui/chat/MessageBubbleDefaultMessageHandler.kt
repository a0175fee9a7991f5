/*
 * A do-nothing message callback that accepts a Message and ignores it.
 */
package com.obrevia.app.ui.chat

import com.obrevia.app.data.model.Message

internal object MessageBubbleDefaultMessageHandler : Function1<Message, Unit> {
    override fun invoke(it: Message) {}
}
