/*
 * Small composables and lambda factories shared by the contact screens. The factories return the
 * pieces of one contact row: headline, avatar, checkbox, click action and key. Selection goes
 * through CreateGroupVM.toggle by user id, while ContactKey keys rows by contact id.
 */
package com.obrevia.app.ui.contacts

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Badge
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.obrevia.app.data.model.Contact

@Composable
fun BackIconButton(onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
    }
}

/** The picture when there is one, else the name's first character in a circle. */
@Composable
fun EmojiAvatar(displayName: String, avatarUrl: String?, size: Dp) {
    // Size and the circular clip apply to both branches, so the image and the letter circle take
    // the same space.
    val modifier = Modifier.size(size).clip(CircleShape)
    // A blank URL counts as missing and falls back to the letter.
    if (!avatarUrl.isNullOrBlank()) {
        AsyncImage(model = avatarUrl, contentDescription = displayName, modifier = modifier, contentScale = ContentScale.Crop)
    } else {
        Box(modifier.background(MaterialTheme.colorScheme.primaryContainer), contentAlignment = Alignment.Center) {
            // For example, "alice" gives "A"; an empty name leaves the circle blank.
            Text(displayName.take(1).uppercase(), color = MaterialTheme.colorScheme.onPrimaryContainer)
        }
    }
}

@Composable
internal fun ContactListHeader(
    viewModel: ContactListViewModel,
    onFriendRequestsClick: () -> Unit,
    pendingCount: State<Int>,
) {
    // The click tells the view model the requests were opened before navigation runs. The badge
    // reads pendingCount.value inside its slot, so it appears only for a positive count.
    ListItem(
        leadingContent = { Icon(Icons.Default.PersonAdd, null, tint = MaterialTheme.colorScheme.primary) },
        headlineContent = { Text("新的朋友") },
        trailingContent = { if (pendingCount.value > 0) Badge { Text("${pendingCount.value}") } },
        modifier = Modifier.clickable { viewModel.onFriendRequestsOpened(); onFriendRequestsClick() },
    )
    HorizontalDivider()
}

@Composable
internal fun ContactGroupHeader(letter: String) {
    Text(
        letter,
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
    )
}

internal fun ContactHeadline(contact: Contact): @Composable () -> Unit = { Text(contact.displayName) }

/**
 * The contact's own avatar wins and the linked user's avatar is the fallback; with neither, the
 * letter circle shows.
 */
internal fun ContactLeading(contact: Contact): @Composable () -> Unit = {
    EmojiAvatar(contact.displayName, contact.avatar ?: contact.user?.avatar, 40.dp)
}

/**
 * The checkbox and ToggleContact call the same toggle with the same uid, so tapping either one
 * flips a single selection.
 */
internal fun ContactTrailing(isChecked: Boolean, vm: CreateGroupVM, uid: Int): @Composable () -> Unit = {
    Checkbox(checked = isChecked, onCheckedChange = { vm.toggle(uid) })
}

internal fun ToggleContact(vm: CreateGroupVM, uid: Int): () -> Unit = { vm.toggle(uid) }

/**
 * Keys rows by contact id, not by the uid the selection uses.
 */
internal val ContactKey: (Contact) -> Any = { it.id }

@Composable
internal fun EmptyContactsLabel() {
    Text(
        "暂无联系人",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(16.dp),
    )
}
