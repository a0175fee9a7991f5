/*
 * Fills a LazyListScope as a function object: each call reads the current member list from the
 * shared State and adds one ListItem per member, with headline, supporting and leading slots.
 */
package com.obrevia.app.ui.groups

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.runtime.State
import com.obrevia.app.data.model.GroupMember

/** LazyColumn content of the group members screen: one list item per member. */
internal class GroupMembersLazyListContent(
    private val membersState: State<List<GroupMember>>,
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        // The list is read on each invocation rather than at construction, so the emitted items
        // follow the latest value.
        val members = membersState.value
        scope.items(members) { m ->
            ListItem(
                headlineContent = { GroupMemberHeadline(m) },
                supportingContent = { GroupMemberSupporting(m) },
                leadingContent = { GroupMemberLeading(m) },
            )
        }
    }
}
