/*
 * A shared no-op long-click callback that ignores every invocation.
 */
package com.obrevia.app.ui.chat

internal object MessageBubbleDefaultOnLongClick : Function0<Unit> {
    override fun invoke() {}
}
