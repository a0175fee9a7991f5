/*
 * Adds one list row per group member: a name headline, a leading element and, for anyone but the
 * owner, a button whose handler comes from the view model and member.
 */
package com.obrevia.app.ui.groups

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Divider
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.State
import com.obrevia.app.data.model.GroupMember

internal fun LazyListScope.groupMemberItems(members: State<List<GroupMember>>, vm: GroupRoleVM) {
    // Read once per builder run, so every row uses this same list.
    val memberList = members.value
    // Keys come from userId, so each userId may appear only once, since Compose rejects duplicate
    // keys. A member with no nickname or user and userId 42 shows as "用户42".
    items(
        items = memberList,
        key = { m -> m.userId },
        contentType = { _ -> null },
    ) { m ->
        val displayName = m.nickname ?: m.user?.displayName ?: "用户${m.userId}"
        // Roles match only these exact strings; any other role, such as "member", gets the promote
        // button.
        val isOwner = m.role == "owner"
        val isAdmin = m.role == "admin"
        
        ListItem(
            headlineContent = { memberHeadline(displayName, isOwner, isAdmin) },
            leadingContent = { memberLeading(m) },
            trailingContent = {
                if (!isOwner) {
                    if (isAdmin) {
                        TextButton(
                            onClick = demoteMemberAction(vm, m),
                        ) {
                            Text("撤销管理员")
                        }
                    } else {
                        TextButton(
                            onClick = promoteMemberAction(vm, m),
                        ) {
                            Text("设为管理员")
                        }
                    }
                }
            },
        )
        Divider()
    }
}
