/*
 * Flips the shared showExtra flag on each call, so two calls restore its state.
 */
package com.obrevia.app.ui.chat

import androidx.compose.runtime.MutableState

private class MessageInputToggleExtra(
    private val showExtra: MutableState<Boolean>
) {
    operator fun invoke() {
        showExtra.value = !showExtra.value
    }
}
