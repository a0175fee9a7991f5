/*
 * A shared no-op click callback that takes no arguments and does nothing.
 */
package com.obrevia.app.ui.chat

internal object MessageBubbleDefaultOnClick : Function0<Unit> {
    override fun invoke() {}
}
