/*
 * Draws a circular avatar of the given size in dp. It loads the image from the URL when there is
 * one, and otherwise shows a question-mark placeholder. A click handler is attached only when one
 * is passed.
 */
package com.obrevia.app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

@Composable
fun AvatarView(
    url: String?,
    size: Int = 40,
    onClick: (() -> Unit)? = null,
) {
    // Both branches share this size, circle clip and optional click, so the placeholder matches
    // the image's shape and behavior.
    val modifier =
        Modifier
            .size(size.dp)
            .clip(CircleShape)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)

    // A null, empty or whitespace-only URL falls through to the placeholder.
    if (!url.isNullOrBlank()) {
        AsyncImage(
            model = url,
            contentDescription = "avatar",
            modifier = modifier,
            contentScale = ContentScale.Crop,
        )
    } else {
        // No image available: show a placeholder circle
        Box(
            modifier = modifier.background(MaterialTheme.colorScheme.primaryContainer, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(text = "?", color = MaterialTheme.colorScheme.onPrimaryContainer)
        }
    }
}
