/*
 * Boolean callback that copies each received value into the held addBySearch state, recomposing
 * its readers.
 */
package com.obrevia.app.ui.settings

import androidx.compose.runtime.MutableState

internal class AddBySearchChanged(
    private val addBySearch: MutableState<Boolean>,
) : (Boolean) -> Unit {

    override fun invoke(it: Boolean) {
        addBySearch.value = it
    }
}
