/*
 * Confirms a pending delete: it asks the view model to delete the given contact id, then clears
 * the shared pendingDelete state.
 */
package com.obrevia.app.ui.contacts

import androidx.compose.runtime.MutableState

import com.obrevia.app.data.model.Contact

internal class DeleteContactAction(
    private val viewModel: ContactListViewModel,
    private val contactId: Int,
    private val pendingDelete: MutableState<Contact?>
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteContact(contactId)
        // Setting null afterwards ends the pending state that the list's long press set.
        pendingDelete.value = null
    }
}
