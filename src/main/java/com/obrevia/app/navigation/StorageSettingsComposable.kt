/*
 * Shows the storage settings screen as a navigation destination, with back wired to popping the
 * held nav controller's stack.
 */
package com.obrevia.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrevia.app.ui.settings.StorageSettingsScreen

class StorageSettingsComposable(private val navController: NavHostController) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Popping removes this destination and shows whichever entry sits beneath it.
        StorageSettingsScreen(onBack = { navController.popBackStack() })
    }
}
