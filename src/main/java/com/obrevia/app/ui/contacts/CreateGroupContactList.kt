/*
 * Adds one row per contact to a LazyListScope, checks each row against the selected id set, and
 * passes taps and trailing controls to the view model; as a function object, it can be passed
 * wherever a LazyListScope builder lambda is expected.
 */
package com.obrevia.app.ui.contacts

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Divider
import androidx.compose.material3.ListItem
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.obrevia.app.data.model.Contact

/**
 * The selectable LazyColumn body of [CreateGroupScreen]: one clickable row per
 * contact, plus a placeholder item when there are no contacts.
 */
internal class CreateGroupContactList(
    private val contacts: State<List<Contact>>,
    private val selected: State<Set<Int>>,
    private val vm: CreateGroupVM,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Keys from ContactKey let Compose keep each row's state when the list is reordered.
        scope.items(
            contacts.value,
            key = ContactKey
        ) { contact ->
            val uid = contact.user?.id ?: contact.contactId ?: contact.id
            // The id falls back from user id to contactId to id, so a contact with no user but
            // contactId 7 is checked only when the selected set holds 7.
            val isChecked = selected.value.contains(uid)
            ListItem(
                headlineContent = ContactHeadline(contact),
                leadingContent = ContactLeading(contact),
                trailingContent = ContactTrailing(isChecked, vm, uid),
                modifier = Modifier.clickable(onClick = ToggleContact(vm, uid))
            )
            Divider()
        }
        // Checked after the items are added, so the label shows only when there are no rows.
        if (contacts.value.isEmpty()) {
            scope.item { EmptyContactsLabel() }
        }
    }
}
