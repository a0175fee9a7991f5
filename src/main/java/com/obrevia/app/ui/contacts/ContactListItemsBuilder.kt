/*
 * Fills a lazy list with one top header, then, for each group, a letter header and one row per
 * contact. Rows share the pendingDelete state with DeleteContactAction and DismissPendingDelete: a
 * long press stores the contact there, and those actions set it back to null.
 */
package com.obrevia.app.ui.contacts

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.obrevia.app.data.model.Contact

/**
 * 联系人列表项构建闭包
 *
 * 捕获了 viewModel、onFriendRequestsClick、pendingCount、onContactClick、pendingDelete，
 * 为每个联系人创建组件
 */
internal class ContactListItemsBuilder(
    private val grouped: Map<String, List<Contact>>,
    private val viewModel: ContactListViewModel,
    private val onFriendRequestsClick: () -> Unit,
    private val pendingCount: State<Int>,
    private val onContactClick: (Int) -> Unit,
    private val pendingDelete: MutableState<Contact?>,
) : (LazyListScope) -> Unit {

    /**
     * The opt-in covers combinedClickable, which is marked experimental.
     */
    @OptIn(ExperimentalFoundationApi::class)
    override fun invoke(scope: LazyListScope) {
        scope.apply {
            item {
                ContactListHeader(
                    viewModel = viewModel,
                    onFriendRequestsClick = onFriendRequestsClick,
                    pendingCount = pendingCount
                )
            }
            // Groups are emitted in the map's own iteration order, and a group with an empty list
            // still gets its letter header.
            grouped.forEach { (letter, contactsInGroup) ->
                item {
                    ContactGroupHeader(letter = letter)
                }
                // The click id falls back from the user id to contactId to id, so a contact with
                // no user and contactId 7 opens id 7.
                items(contactsInGroup) { contact ->
                    val contactId = contact.user?.id ?: contact.contactId ?: contact.id
                    // Keying remember on onContactClick and contactId keeps the same click lambda
                    // across recompositions until either of them changes.
                    ListItem(
                        headlineContent = {
                            ContactHeadline(contact)()
                        },
                        leadingContent = {
                            ContactLeading(contact)()
                        },
                        modifier = Modifier.combinedClickable(
                            onClick = remember(onContactClick, contactId) {
                                { onContactClick(contactId) }
                            },
                            // A long press marks the contact for deletion
                            onLongClick = { pendingDelete.value = contact }
                        )
                    )
                }
            }
        }
    }
}
