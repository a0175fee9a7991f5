/*
 * Boolean callback that stores each received value in the held momentVisibility state, so
 * composables reading it recompose.
 */
package com.obrevia.app.ui.settings

import androidx.compose.runtime.MutableState

internal class MomentVisibilityChanged(
    private val momentVisibility: MutableState<Boolean>,
) : (Boolean) -> Unit {

    override fun invoke(it: Boolean) {
        momentVisibility.value = it
    }
}
