/*
 * Adds one row per user in a search result to a lazy list, showing a name, an optional region, an
 * avatar or initial, and an add button. The class is a function value over LazyListScope. It reads
 * the results and the set of already-sent ids from two Compose State holders and passes add clicks
 * to the view model's sendRequest.
 */
package com.obrevia.app.ui.contacts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.obrevia.app.data.model.User
import com.obrevia.app.ui.theme.NamuColors
import com.obrevia.app.ui.theme.NamuSize

internal class AddContactListContent(
    private val resultsState: State<List<User>>,
    private val sentState: State<Set<Int>>,
    private val vm: AddContactViewModel,
) : (LazyListScope) -> Unit {

    /**
     * The list is read once here, so count, key and each row's lambda index the same snapshot even
     * if resultsState changes meanwhile. Keys are user ids, and Compose requires them to be unique
     * within a list, so duplicate ids in the results would fail.
     */
    override fun invoke(scope: LazyListScope) {
        val resultsList = resultsState.value

        scope.items(
            count = resultsList.size,
            key = { index -> resultsList[index].id },
        ) { index ->
            val user = resultsList[index]
            // The headline falls back to the phone number only when displayName is null; if both
            // are null it shows an empty string. supportingContent emits nothing when region is
            // null or blank.
            ListItem(
                headlineContent = {
                    Text(
                        text = user.displayName ?: user.phone.orEmpty(),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                },
                supportingContent = {
                    user.region?.takeIf { c -> c.isNotBlank() }
                        ?.let { city ->
                            Text(
                                city,
                                style = MaterialTheme.typography.bodySmall,
                                color = NamuColors.OnSurfaceVariant,
                            )
                        }
                },
                leadingContent = {
                    if (user.avatar != null) {
                        // Coil loads the avatar and crops it to the circle; contentDescription is
                        // null when displayName is null.
                        AsyncImage(
                            model = user.avatar,
                            contentDescription = user.displayName,
                            modifier = Modifier.size(NamuSize.ChatListAvatar).clip(CircleShape),
                            contentScale = ContentScale.Crop,
                        )
                    } else {
                        // Without an avatar, a primary-coloured circle of the same size shows an
                        // initial instead.
                        Box(
                            contentAlignment = Alignment.Center,
                            modifier = Modifier
                                .size(NamuSize.ChatListAvatar)
                                .clip(CircleShape)
                                .background(NamuColors.Primary),
                        ) {
                            // The initial is the first character uppercased, so "anna" gives "A".
                            // An empty displayName is not null, so it does not fall back to the
                            // phone and the circle stays blank.
                            Text(
                                text = (user.displayName ?: user.phone.orEmpty())
                                    .take(1)
                                    .uppercase(),
                                color = NamuColors.OnPrimary,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.titleMedium,
                            )
                        }
                    }
                },
                trailingContent = {
                    val isSent = user.id in sentState.value
                    FilledTonalButton(
                        onClick = {
                            if (!isSent) {
                                // Also checked here, not only through enabled, so a click is
                                // ignored once the id is in sentState.
                                vm.sendRequest(user.id)
                            }
                        },
                        enabled = !isSent,
                        shape = RoundedCornerShape(8.dp),
                        modifier = Modifier.height(36.dp),
                    ) {
                        // sentState is read inside this slot, so the label switches from "Add" to
                        // "Sent" and the button disables as soon as the id is added to the set.
                        Text(
                            text = if (isSent) "Sent" else "Add",
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                },
            )
        }
    }
}
