/*
 * Composable back-arrow button for the privacy settings screen, holding the navigation callback
 * given at construction and rendering it when invoked.
 */
package com.obrevia.app.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class PrivacySettingsBackButtonContent(
    private val onNavigateBack: () -> Unit,
) {

    @Composable
    operator fun invoke() {
        // Each tap calls onNavigateBack directly, with no extra handling in between.
        IconButton(onClick = onNavigateBack) {
            Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
        }
    }
}
