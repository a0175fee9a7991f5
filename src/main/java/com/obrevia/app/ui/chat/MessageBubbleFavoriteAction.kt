/*
 * Hides the menu through the shared state flag first, then calls the favorite callback.
 */
package com.obrevia.app.ui.chat

import androidx.compose.runtime.MutableState

internal class MessageBubbleFavoriteAction(
    private val onFavorite: () -> Unit,
    private val showMenu: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showMenu.value = false
        onFavorite()
    }
}
