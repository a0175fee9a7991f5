/*
 * Boolean callback that writes each value it receives into the held addByPhone Compose state.
 */
package com.obrevia.app.ui.settings

import androidx.compose.runtime.MutableState

internal class AddByPhoneChanged(
    private val addByPhone: MutableState<Boolean>,
) : (Boolean) -> Unit {

    override fun invoke(it: Boolean) {
        addByPhone.value = it
    }
}
