/*
 * Cancels a pending delete by clearing the shared pendingDelete state, without deleting anything.
 */
package com.obrevia.app.ui.contacts

import androidx.compose.runtime.MutableState

import com.obrevia.app.data.model.Contact

internal class DismissPendingDelete(
    private val pendingDelete: MutableState<Contact?>
) : () -> Unit {
    override fun invoke() {
        pendingDelete.value = null
    }
}
